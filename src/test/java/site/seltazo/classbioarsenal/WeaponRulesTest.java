/*
 * Checks the rules beneath the weapon and armour features: how an item rule limits rarity and
 * affix rolls, how XP carries over between levels and past the maximum, how an external data pack
 * merges into the built-in config, and how armour affixes change hits taken and dealt. Helpers
 * keep each check exact. roll installs a rule only for its ticks, pickUp feeds one orb,
 * armourAffixes sets an exact affix list, and hitPlayer and hitMob reset health and the hurt timer
 * before each hit. Shared server and config state is restored in finally blocks.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import site.seltazo.classbioarsenal.api.AffixAPI;
import site.seltazo.classbioarsenal.datapack.DataPackConfig;
import site.seltazo.classbioarsenal.weapon.ArmorStats;
import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.WeaponStats;
import site.seltazo.classbioarsenal.weapon.config.WeaponSystemConfig.ItemRule;

/** The rules under the weapon and armour jobs: item rules, level-up, config merging and armour affixes. */
class WeaponRulesTest extends ModTestBase {
    private static final String SWORD = "minecraft:iron_sword";

    /** Initialises n fresh iron swords in the inventory under the given item rule and returns their stats. */
    private static List<WeaponStats> roll(ItemRule rule, int n) {
        // This is the live rules map, so the rule put here governs the stacks initialised during
        // the ticks. The finally block puts back the previous rule, or removes the key if there
        // was none.
        Map<String, ItemRule> rules = ConfigManager.WEAPON_CONFIG.item_rules;
        ItemRule old = rules.put(SWORD, rule);
        try {
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                stacks.add(stack(SWORD));
                // Stacks go into inventory slots 0 to n-1, so n must not exceed the number of
                // slots. All of them are initialised together by the twenty ticks below.
                player().m_150109_().f_35974_.set(i, stacks.get(i));
            }
            Main.tick(20);
            return stacks.stream().map(s -> WeaponStats.load(s.m_41783_())).toList();
        } finally {
            if (old == null) rules.remove(SWORD);
            else rules.put(SWORD, old);
            // Every slot is emptied, not just the n that were used, so no stack lingers into the
            // next roll.
            player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        }
    }

    /**
     * A null forced or blocked list means the rule sets none.
     */
    private static ItemRule rule(List<String> minRarity, List<String> forced, List<String> blocked) {
        ItemRule rule = new ItemRule();
        rule.min_rarity = minRarity;
        rule.forced_affixes = forced;
        rule.blocked_affixes = blocked;
        return rule;
    }

    private static List<String> rarities(List<String> minRarity, int n) {
        return roll(rule(minRarity, null, null), n).stream().map(s -> s.rarityId).toList();
    }

    @Test
    void minRarityForcesOrBoundsThePick() {
        // A single min_rarity entry forces that rarity, so all ten rolls come out epic.
        assertEquals(Set.of("epic"), new HashSet<>(rarities(List.of("epic"), 10)));

        // Two entries bound a range in either order. Both orders are rolled 30 times each, and
        // together they must hit both ends and nothing outside the range.
        List<String> ranged = new ArrayList<>(rarities(List.of("uncommon", "rare"), 30));
        ranged.addAll(rarities(List.of("rare", "uncommon"), 30));
        assertEquals(Set.of("uncommon", "rare"), new HashSet<>(ranged), "both ends of the range, nothing outside it");

        Set<String> configured = ConfigManager.RARITY_CONFIG.rarities.stream().map(r -> r.id).collect(Collectors.toSet());
        // An unknown id does not force anything. Rolls fall back to the weighted pick, so the
        // results are configured ids and more than one distinct value appears over 30 rolls.
        Set<String> unknown = new HashSet<>(rarities(List.of("no_such_rarity"), 30));
        assertTrue(configured.containsAll(unknown), unknown.toString());
        assertTrue(unknown.size() > 1, "an unknown id keeps the weighted pick: " + unknown);
    }

    @Test
    void forcedAffixesAlwaysPresentAndBlockedNever() {
        List<String> blocked = new ArrayList<>(ConfigManager.AFFIX_CONFIG.affixes.stream().map(a -> a.id).toList());
        blocked.remove("FIRE_DAMAGE");
        // legendary rolls 3-4 affixes; with every other affix blocked only FIRE_DAMAGE can join the forced one,
        // which stays although it is blocked too
        for (WeaponStats stats : roll(rule(List.of("legendary"), List.of("CRITICAL_RATE"), blocked), 8)) {
            // The forced affix comes first and the rolled one after it, so the test compares lists
            // in order, not sets.
            assertEquals(List.of("CRITICAL_RATE", "FIRE_DAMAGE"), stats.affixes.stream().map(a -> a.affixId).toList());
        }
        // common rolls at most one affix: two forced ones are both kept, an unknown one is skipped, nothing is added
        for (WeaponStats stats : roll(rule(List.of("common"), List.of("ICE_DAMAGE", "NOPE", "LIGHTBURST"), null), 8)) {
            assertEquals(List.of("ICE_DAMAGE", "LIGHTBURST"), stats.affixes.stream().map(a -> a.affixId).toList());
        }
    }

    private static WeaponStats pickUp(ItemStack held, int xp) {
        // The orb spawns at the player's position, and one tick is enough for it to be picked up
        // and credited to the held stack.
        server.m_129783_().m_7967_(new ExperienceOrb(server.m_129783_(), player().m_20185_(), player().m_20186_(), player().m_20189_(), xp));
        Main.tick(1);
        return WeaponStats.load(held.m_41783_());
    }

    @Test
    void weaponLevelUpCarriesLeftoverXpAndStopsAtMaxLevel() {
        ItemStack sword = hold(SWORD);
        Main.tick(20);
        List<Integer> curve = ConfigManager.LEVELING_CONFIG.xp_curve;
        int max = ConfigManager.LEVELING_CONFIG.max_level;
        AffixAPI.setItemLevel(sword, 1);
        AffixAPI.setItemXp(sword, 0, null);
        // Starting at level 1 with 0 XP, the total crosses three thresholds. For example, a curve
        // of 100, 200, 300 gives 605 XP, which is level 4 with 5 left over.
        WeaponStats stats = pickUp(sword, curve.get(0) + curve.get(1) + curve.get(2) + 5);
        assertEquals(4, stats.level);
        assertEquals(5, stats.xp);

        AffixAPI.setItemLevel(sword, max - 1);
        AffixAPI.setItemXp(sword, 0, null);
        // The XP from max-1 to max is taken from curve position max-2, clamped to the last entry
        // when the curve is shorter. For example, max 50 with 10 entries uses position 9.
        int last = curve.get(Math.min(max - 2, curve.size() - 1));
        stats = pickUp(sword, last + 260);
        assertEquals(max, stats.level);
        assertEquals(260, stats.xp, "XP past max_level stays on the weapon");
        // At max level, further XP still adds up: 260 + 7 = 267, and the level stays unchanged.
        stats = pickUp(sword, 7);
        assertEquals(max, stats.level);
        assertEquals(267, stats.xp);
    }

    @Test
    void itemXpWithoutAPlayerStillLevelsUp() {
        ItemStack sword = hold(SWORD), chest = stack("minecraft:iron_chestplate");
        player().m_8061_(EquipmentSlot.CHEST, chest);
        Main.tick(20);
        for (ItemStack item : List.of(sword, chest)) {
            AffixAPI.setItemLevel(item, 1);
            // A null player is accepted, and 100 000 XP is enough to pass at least one threshold
            // for both the weapon and the armour piece.
            assertTrue(AffixAPI.addItemXp(item, 100_000, null));
        }
        assertTrue(WeaponStats.load(sword.m_41783_()).level > 1);
        assertTrue(ArmorStats.load(chest.m_41783_()).level > 1);
    }

    @Test
    void externalPackReplacesAffixesUnionsListsAndFallsBackToUtf8() throws Exception {
        Path pack = Path.of("merge-pack");
        Path dir = pack.resolve("data/classbioarsenal/weapon_system");
        Files.createDirectories(dir);
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"x\"}}");
        // A template with two placeholders, for the display name and min_value, so the same affix
        // can be rewritten with other values for the second reload.
        String affix = "{\"affixes\":[{\"id\":\"FIRE_DAMAGE\",\"display_name\":\"%s\",\"description\":\"d\",\"type\":\"FLAT\","
                + "\"min_value\":%s,\"max_value\":9.0,\"max_level\":5,\"growth_per_level\":1.0,\"color\":\"§4\",\"weight\":10}]}";
        Files.writeString(dir.resolve("affixes.json"), String.format(affix, "Blaze", "7.5"));
        Files.writeString(dir.resolve("weapon_config.json"),
                "{\"allowed_weapons\":[\"minecraft:stick\"],\"blocked_weapons\":[\"minecraft:trident\"]}");
        // The old path is kept so the finally block can put it back exactly.
        String oldPath = DataPackConfig.EXTERNAL_DATA_PACK_PATH.get();
        DataPackConfig.ENABLE_EXTERNAL_DATA_PACK.set(true);
        DataPackConfig.EXTERNAL_DATA_PACK_PATH.set(pack.toAbsolutePath().toString());
        try {
            run("cba_weapon reload");
            // The pack entry replaces the built-in FIRE_DAMAGE by id: its new min_value is used
            // and only one entry with that id remains. Other built-in affixes such as
            // ATTACK_DAMAGE stay.
            assertEquals(7.5, ConfigManager.getAffix("FIRE_DAMAGE").min_value, 1e-9);
            assertEquals(1, ConfigManager.AFFIX_CONFIG.affixes.stream().filter(a -> a.id.equals("FIRE_DAMAGE")).count());
            assertNotNull(ConfigManager.getAffix("ATTACK_DAMAGE"));
            // Weapon lists are merged as unions. The pack's stick joins the built-in allowed
            // entries, and its trident becomes the only blocked entry. Built-in item_rules also
            // survive the merge.
            assertTrue(ConfigManager.WEAPON_CONFIG.allowed_weapons.containsAll(List.of("minecraft:stick", SWORD)));
            assertEquals(List.of("minecraft:trident"), ConfigManager.WEAPON_CONFIG.blocked_weapons);
            assertTrue(ConfigManager.WEAPON_CONFIG.item_rules.containsKey("minecraft:diamond_sword"));
            assertTrue(AffixAPI.isWeapon(stack("minecraft:stick")));
            assertFalse(AffixAPI.isWeapon(stack("minecraft:trident")));

            Files.writeString(dir.resolve("affixes.json"), String.format(affix, "火焰", "8.5"));
            DataPackConfig.ENABLE_ENCODING_OVERRIDE.set(true);
            // An unknown charset name is set here. The reload falls back to UTF-8, which the
            // non-ASCII display name read back below confirms.
            DataPackConfig.EXTERNAL_DATA_PACK_ENCODING.set("no-such-charset");
            run("cba_weapon reload");
            assertEquals(8.5, ConfigManager.getAffix("FIRE_DAMAGE").min_value, 1e-9);
            assertEquals("火焰", ConfigManager.getAffix("FIRE_DAMAGE").display_name);
        } finally {
            DataPackConfig.ENABLE_ENCODING_OVERRIDE.set(false);
            DataPackConfig.EXTERNAL_DATA_PACK_ENCODING.set("UTF-8");
            DataPackConfig.ENABLE_EXTERNAL_DATA_PACK.set(false);
            DataPackConfig.EXTERNAL_DATA_PACK_PATH.set(oldPath);
            run("cba_weapon reload");
            try (Stream<Path> files = Files.walk(pack)) {
                // Files.walk lists a directory before its contents. Sorting in reverse deletes the
                // children first, since a directory can only be deleted when it is empty.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        // After the reload without the pack, the built-in value 2.0 and the empty blocked list are
        // back.
        assertEquals(2.0, ConfigManager.getAffix("FIRE_DAMAGE").min_value, 1e-9);
        assertTrue(ConfigManager.WEAPON_CONFIG.blocked_weapons.isEmpty());
    }

    /** Leaves exactly the given affixes (id, level, id, level, ...) on the armour piece. */
    private static void armourAffixes(ItemStack piece, Object... affixes) {
        for (String id : AffixAPI.getArmorAffixLevels(piece).keySet()) AffixAPI.removeItemAffix(piece, id);
        // The arguments must alternate String id and Integer level. A wrong type fails the cast,
        // and an odd count runs past the end of the array.
        for (int i = 0; i < affixes.length; i += 2) assertTrue(AffixAPI.setItemAffix(piece, (String) affixes[i], (Integer) affixes[i + 1]));
    }

    /** Health the player loses from a fresh hit (no hurt-invulnerability left) of the given amount by the mob (or by magic when mob is null). */
    private static float hitPlayer(LivingEntity mob, float amount) {
        // Health is reset to 20 and the hurt timer to 0, so each hit lands in full and the loss is
        // measured from the same start.
        player().m_21153_(20f);
        player().f_19802_ = 0;
        player().m_6469_(mob == null ? player().m_269291_().m_269425_() : mob.m_269291_().m_269333_(mob), amount);
        return 20f - player().m_21223_();
    }

    /**
     * Both the mob and the player are reset. The player matters because BERSERK takes health from
     * the attacker, which is checked after the hit.
     */
    private static float hitMob(LivingEntity mob, float amount) {
        mob.m_21153_(mob.m_21233_());
        mob.f_19802_ = 0;
        player().m_21153_(20f);
        player().f_19802_ = 0;
        mob.m_6469_(player().m_269291_().m_269075_(player()), amount);
        return mob.m_21233_() - mob.m_21223_();
    }

    @Test
    void armourAffixesChangeIncomingAndOutgoingHits() {
        ItemStack chest = stack("minecraft:iron_chestplate"), helmet = stack("minecraft:iron_helmet");
        player().m_8061_(EquipmentSlot.CHEST, chest);
        player().m_8061_(EquipmentSlot.HEAD, helmet);
        Main.tick(20);
        assertTrue(AffixAPI.setItemRarity(chest, "rare"));
        assertTrue(AffixAPI.setItemRarity(helmet, "rare"));
        armourAffixes(helmet);
        double m = ConfigManager.getArmorRarity("rare").stat_multiplier;
        LivingEntity zombie = MobJobsTest.plainMob("minecraft:zombie");
        try {
            // HEAVY_ARMOR subtracts, THORNS returns a share of the original (unreduced) hit; both scale with rarity
            armourAffixes(chest, "HEAVY_ARMOR", 1, "THORNS", 1);
            // The zombie is refilled so the THORNS return can be read as its loss from full
            // health.
            zombie.m_21153_(zombie.m_21233_());
            // HEAVY_ARMOR takes 1.0 × m off the hit, and THORNS returns 10% of the unreduced 8
            // times m. With m = 1.5 the player loses 8 − 1.5 = 6.5, and the zombie loses 8 × 0.10
            // × 1.5 = 1.2.
            assertEquals(8 - 1.0 * m, hitPlayer(zombie, 8f), 1e-4);
            assertEquals(8 * 0.10 * m, zombie.m_21233_() - zombie.m_21223_(), 1e-4);

            // FIXED_DAMAGE replaces hits up to eight times its value, DAMAGE_LIMIT caps larger ones
            armourAffixes(chest, "FIXED_DAMAGE", 1, "DAMAGE_LIMIT", 5);
            // With m = 1.2, a hit of 12 is under 8 × 2.4 = 19.2, so it becomes 2.4. A hit of 24 is
            // over that limit, so DAMAGE_LIMIT at level 5 caps it at 12 × 1.2 = 14.4.
            assertEquals(2.0 * m, hitPlayer(zombie, 12f), 1e-4);
            assertEquals(12.0 * m, hitPlayer(zombie, 24f), 1e-4);

            armourAffixes(chest, "SOUL_IMMUNE", 1);
            // A hit with no mob comes from the player's own magic source and is fully blocked,
            // while a mob's hit of 5 passes unchanged.
            assertEquals(0f, hitPlayer(null, 5f), 1e-6);
            assertEquals(5f, hitPlayer(zombie, 5f), 1e-6);

            // flat bonuses first, then the summed percentages of every piece; no rarity scaling
            armourAffixes(chest, "ATTACK_BOOST", 1, "FINAL_DAMAGE", 1);
            armourAffixes(helmet, "FINAL_DAMAGE", 1);
            // The flat +1 comes first. The two FINAL_DAMAGE pieces together then give the factor
            // 1.10, so 11 × 1.10 = 12.1.
            assertEquals((10 + 1.0) * 1.10, hitMob(zombie, 10f), 1e-3);

            // BERSERK adds its value and costs the attacker 1% of max health
            armourAffixes(chest, "BERSERK", 1);
            armourAffixes(helmet);
            assertEquals(10 + 2.0, hitMob(zombie, 10f), 1e-3);
            // The cost is 1% of the player's maximum of 20, which is 0.2.
            assertEquals(0.2f, 20f - player().m_21223_(), 1e-4);
        } finally {
            server.m_129783_().removeEntity(zombie);
            player().m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
            player().m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        }
    }
}
