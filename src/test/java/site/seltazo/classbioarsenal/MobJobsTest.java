/*
 * Exercises mob levelling through the MechanicsAPI. The tests edit the shared zombie config, the
 * overworld level rule or the extra-drop table, summon mobs at set x positions, and then read back
 * levels, affixes, combat results, drops, reloads and the client overlay. These configs are live
 * shared objects, so several tests put the old values back, in finally blocks where a failed
 * assertion could skip the reset. Several also leave the overworld rule at base level 1, the value
 * later tests expect.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import site.seltazo.classbioarsenal.api.MechanicsAPI;
import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;

/** Levelled mobs as the host spawns and fights them. */
class MobJobsTest extends ModTestBase {

    /** A zombie next to the player with every affix taken off, so hits are not changed by chance. */
    static <T extends LivingEntity> T plainMob(String id) {
        // Placed at x=2 beside the player. Summoning runs the join that rolls affixes, so the
        // stripping below has to come after it.
        T mob = summon(id, 2, 64, 0);
        // Walks a copy of the keys, so removing affixes cannot disturb the collection being
        // iterated.
        for (String affix : new ArrayList<>(MechanicsAPI.getEntityAffixLevels(mob).keySet())) MechanicsAPI.removeEntityAffix(mob, affix);
        return mob;
    }

    /**
     * The tests write this object's fields directly and expect the next summon to see the edits.
     */
    private static EntityConfig.MobConfig zombieConfig() {
        return MechanicsAPI.getMobConfig("minecraft:zombie");
    }

    @Test
    void mobGetsLevelAffixesAttributesAndBossBar() {
        // Base level 5, multiplier 1.0, step 64, in the order of the level_config JSON used
        // further down. The zombie at x=10 stays at 5, while x=200 is three whole steps of 64 out,
        // so 5 + 3 = 8.
        MechanicsAPI.setLevelRule("minecraft:overworld", 5, 1.0, 64);
        // Null bounds switch off the per-mob clamp, so only the dimension rule decides the level.
        zombieConfig().min_level = null;
        zombieConfig().max_level = null;
        zombieConfig().boss_bar.min_level = 1;
        zombieConfig().boss_bar.enabled = true;
        LivingEntity near = summon("minecraft:zombie", 10, 64, 0);
        LivingEntity far = summon("minecraft:zombie", 200, 64, 0);
        assertEquals(5, MechanicsAPI.getEntityLevel(near));
        assertEquals(8, MechanicsAPI.getEntityLevel(far));
        assertFalse(MechanicsAPI.getEntityAffixLevels(near).isEmpty());
        assertEquals(near.m_21233_(), near.m_21223_());
        // One tick so the bar can pick up players in range before it is read.
        Main.tick(1);
        EntityData data = MechanicsAPI.getEntityData(near);
        assertTrue(data.getBossEvent().getPlayers().contains(player()));
        // x=300 takes the mob out of the player's range, and the next tick is expected to drop the
        // player from the bar.
        near.m_6021_(300, 64, 0);
        Main.tick(1);
        assertFalse(data.getBossEvent().getPlayers().contains(player()));
        near.m_6469_(player().m_269291_().m_269425_(), 10000f);
        // After the kill the bar may be discarded or only emptied, and either passes.
        assertTrue(data.getBossEvent() == null || data.getBossEvent().getPlayers().isEmpty());
        server.m_129783_().removeEntity(far);
    }

    @Test
    void levelFormulaClampsAndExcludes() {
        // With base 1, a zombie at x=1 works out to 1 and is clamped up to min 3. At x=1000 it is
        // 1 + 15 = 16, which is clamped down to 6.
        MechanicsAPI.setLevelRule("minecraft:overworld", 1, 1.0, 64);
        zombieConfig().min_level = 3;
        zombieConfig().max_level = 6;
        assertEquals(3, MechanicsAPI.getEntityLevel(summon("minecraft:zombie", 1, 64, 0)));
        assertEquals(6, MechanicsAPI.getEntityLevel(summon("minecraft:zombie", 1000, 64, 0)));
        zombieConfig().min_level = null;
        zombieConfig().max_level = null;
        // With the bounds removed, x=200 gives 1 + floor(200 / 64) = 1 + 3.
        assertEquals(1 + 3, MechanicsAPI.getEntityLevel(summon("minecraft:zombie", 200, 64, 0)));
        // The exclusion list is global config. A listed mob reads as level 0, and the finally
        // block takes the entry out again.
        EntitySystemManager.ENTITY_CONFIG.excluded_mobs.add("minecraft:skeleton");
        try {
            assertEquals(0, MechanicsAPI.getEntityLevel(summon("minecraft:skeleton", 200, 64, 0)));
        } finally {
            EntitySystemManager.ENTITY_CONFIG.excluded_mobs.remove("minecraft:skeleton");
        }
    }

    @Test
    void affixCountIsCappedByMobAndGlobalSettings() {
        MechanicsAPI.setLevelRule("minecraft:overworld", 60, 1.0, 64);
        // The old caps are saved so they can be restored at the end.
        int mobCap = zombieConfig().max_affixes, globalCap = MechanicsAPI.getGlobalMaxAffixes();
        zombieConfig().max_affixes = 10;
        MechanicsAPI.setGlobalMaxAffixes(2);
        // The lower cap wins. Mob cap 10 with global 2 gives 2, and below, global 10 with mob 1
        // gives 1.
        assertEquals(2, MechanicsAPI.getEntityAffixLevels(summon("minecraft:zombie", 5, 64, 0)).size());
        MechanicsAPI.setGlobalMaxAffixes(10);
        zombieConfig().max_affixes = 1;
        assertEquals(1, MechanicsAPI.getEntityAffixLevels(summon("minecraft:zombie", 5, 64, 0)).size());
        zombieConfig().max_affixes = 0;
        // A mob cap of 0 leaves no affixes at all.
        assertTrue(MechanicsAPI.getEntityAffixLevels(summon("minecraft:zombie", 5, 64, 0)).isEmpty());
        zombieConfig().max_affixes = mobCap;
        MechanicsAPI.setGlobalMaxAffixes(globalCap);
        MechanicsAPI.setLevelRule("minecraft:overworld", 1, 1.0, 64);
    }

    @Test
    void affixesActInCombatDeathAndJoin() {
        LivingEntity zombie = plainMob("minecraft:zombie");
        MechanicsAPI.addOrSetEntityAffix(zombie, "classbioarsenal:tag_brutal", 1);
        player().m_21153_(20f);
        player().m_6469_(zombie.m_269291_().m_269333_(zombie), 5f);
        // Brutal at level 1 scales the 5-point hit by 1.2 to 6, so 20 - 6 = 14 is expected after
        // the value was set to 20 just before.
        assertEquals(20f - 5f * 1.2f, player().m_21223_(), 1e-3);
        player().m_21153_(20f);

        MechanicsAPI.addOrSetEntityAffix(zombie, "classbioarsenal:tag_apotheosis", 1);
        LivingEntity victim = plainMob("minecraft:skeleton");
        // The zombie is named as the source of the kill, which is what credits it with the
        // apotheosis count.
        victim.m_6469_(victim.m_269291_().m_269333_(zombie), 10000f);
        assertEquals(1, MechanicsAPI.getEntityData(zombie).getApotheosisKillCount());

        MechanicsAPI.addOrSetEntityAffix(zombie, "classbioarsenal:tag_resurrect", 20);
        zombie.m_6469_(player().m_269291_().m_269425_(), 10000f);
        assertTrue(zombie.m_6084_(), "level 20 resurrect always cancels the death");

        // Only two affixes are allowed, so the roll can only pick these, and each is expected at
        // level 2.
        MechanicsAPI.setLevelRule("minecraft:overworld", 11, 1.0, 64);
        zombieConfig().allowed_affixes = List.of("classbioarsenal:tag_swift", "classbioarsenal:tag_unmatched");
        try {
            LivingEntity fresh = summon("minecraft:zombie", 5, 64, 0);
            assertEquals(Map.of("classbioarsenal:tag_swift", 2, "classbioarsenal:tag_unmatched", 2), MechanicsAPI.getEntityAffixLevels(fresh));
            AttributeInstance speed = fresh.m_21051_(Attributes.f_22279_);
            assertEquals(speed.m_22115_() * 1.4, speed.m_22135_(), 1e-6, "swift acts on the join that rolls it");
            // The expected 80 is 20 × (1 + 1.0 + 2): the level term of 1.0 comes first, then the
            // unmatched term of 2.
            assertEquals(20 * (1 + 1.0 + 2), fresh.m_21233_(), 1e-6, "level bonus, then unmatched");
        } finally {
            zombieConfig().allowed_affixes = null;
            MechanicsAPI.setLevelRule("minecraft:overworld", 1, 1.0, 64);
        }
    }

    @Test
    void extraDropsFollowTheirConditions() {
        // The rule needs level 1 or more and gives exactly 3 bones, 7 extra experience, and a
        // server command that gives the nearest player (@p) a stick.
        EntityConfig.ExtraDropRule rule = new EntityConfig.ExtraDropRule();
        rule.entity_level = new EntityConfig.LevelCondition();
        rule.entity_level.min = 1;
        EntityConfig.ExtraDropItem bones = new EntityConfig.ExtraDropItem();
        bones.item = "minecraft:bone";
        bones.min_count = 3;
        bones.max_count = 3;
        rule.items = List.of(bones);
        rule.extra_experience = 7;
        EntityConfig.CommandAction give = new EntityConfig.CommandAction();
        give.type = "server";
        give.command = "give @p minecraft:stick 1";
        rule.commands = List.of(give);
        MechanicsAPI.addExtraDropRule("minecraft:skeleton", rule, false);

        LivingEntity skeleton = plainMob("minecraft:skeleton");
        // The search box is taken around the skeleton before the kill, grown by 3.
        AABB around = skeleton.m_20191_().m_82400_(3);
        // Empties the hotbar slots so any item found there afterwards came from the command.
        player().m_150109_().f_35974_.replaceAll(s -> net.minecraft.world.item.ItemStack.f_41583_);
        skeleton.m_6469_(player().m_269291_().m_269075_(player()), 10000f);
        List<ItemEntity> items = server.m_129783_().m_45976_(ItemEntity.class, around);
        assertTrue(items.stream().anyMatch(e -> e.m_32055_().m_41613_() == 3));
        assertTrue(server.m_129783_().m_45976_(ExperienceOrb.class, around).stream().anyMatch(o -> o.m_20801_() == 7));
        assertTrue(player().m_150109_().f_35974_.stream().anyMatch(s -> !s.m_41619_()));

        // The same rule object stays registered, so raising min to 999 applies to the next kill,
        // and a plain skeleton falls far below it.
        rule.entity_level.min = 999;
        LivingEntity low = plainMob("minecraft:skeleton");
        // The first kill's drops lie at the same spot, so the count is compared before and after
        // rather than against zero.
        int before = server.m_129783_().m_45976_(ItemEntity.class, low.m_20191_().m_82400_(3)).size();
        low.m_6469_(player().m_269291_().m_269075_(player()), 10000f);
        assertEquals(before, server.m_129783_().m_45976_(ItemEntity.class, low.m_20191_().m_82400_(3)).size());
    }

    @Test
    void entityReloadReadsEditedDataPacks() throws Exception {
        Path file = Path.of("world/datapacks/levels/data/classbioarsenal/entity_system/level_config.json");
        Files.createDirectories(file.getParent());
        String rule = "{\"dimensions\":{\"minecraft:overworld\":{\"base_level\":%d,\"level_multiplier\":1.0,\"distance_threshold\":64}}}";
        Files.writeString(file, String.format(rule, 42));
        // The server call loads the pack while it holds 42, and the file is then rewritten to 43.
        // The reload command therefore has to read the edited file rather than reuse what was
        // loaded.
        server.m_129861_(server.m_129891_().m_10523_());
        Files.writeString(file, String.format(rule, 43));
        try {
            run("cba_entity reload");
            assertEquals(43, MechanicsAPI.getLevelRule("minecraft:overworld").base_level);
        } finally {
            // Deleting the file and reloading in finally keeps the 43 rule from outliving the
            // test.
            Files.delete(file);
            run("cba_entity reload");
        }
        assertNotEquals(43, MechanicsAPI.getLevelRule("minecraft:overworld").base_level);
    }

    @Test
    void overlayDrawsTheTargetedMobAndFades() throws InterruptedException {
        LivingEntity zombie = summon("minecraft:zombie", 2, 64, 0);
        Main.tick(2);
        String drawn = String.join("\n", Minecraft.m_91087_().f_91062_.worldText());
        assertTrue(drawn.contains("[Lv.") && drawn.contains("❤ 20.0/20.0"), drawn);
        // x=40 moves the zombie out of the player's aim.
        zombie.m_6021_(40, 64, 0);
        Main.tick(1);
        assertFalse(Minecraft.m_91087_().f_91062_.worldText().isEmpty(), "the overlay stays two seconds after the aim leaves");
        // 2100 ms of real time passes the two seconds. The test expects the fade to follow the
        // clock, and one tick lets the overlay update.
        Thread.sleep(2100);
        Main.tick(1);
        assertTrue(Minecraft.m_91087_().f_91062_.worldText().isEmpty());
        server.m_129783_().removeEntity(zombie);
    }
}
