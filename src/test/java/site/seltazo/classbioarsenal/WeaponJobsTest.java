/*
 * Checks weapon and armour items as the running game handles them: stacks are placed on the
 * player, the server ticks so they gain stats, and then XP orbs, hits, tooltip events, respawn and
 * login, and config reloads are driven through the server. Results are read back with WeaponStats,
 * ArmorStats and ConfigManager, and several tests set items through AffixAPI first so the numbers
 * are predictable. The server, player and configs are shared between tests, so most tests undo
 * their changes at the end: they remove spawned mobs, empty equipment slots, release held keys and
 * reload the configs.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import site.seltazo.classbioarsenal.api.AffixAPI;
import site.seltazo.classbioarsenal.datapack.DataPackConfig;
import site.seltazo.classbioarsenal.datapack.DataPackManager;
import site.seltazo.classbioarsenal.weapon.ArmorStats;
import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.WeaponStats;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

/** Weapons and armour, and the AffixAPI, as the host plays them. */
class WeaponJobsTest extends ModTestBase {

    /**
     * The twenty ticks must pass before the stack is returned, because callers read WeaponStats
     * from its tag at once and expect a rarity to be set. The same stack object is returned, so
     * later changes through AffixAPI show on it.
     */
    private static ItemStack initialisedWeapon(String id) {
        ItemStack sword = hold(id);
        Main.tick(20);
        return sword;
    }

    @Test
    void weaponInitialisesLevelsFromXpAndScalesHits() {
        ItemStack sword = initialisedWeapon("minecraft:iron_sword");
        WeaponStats stats = WeaponStats.load(sword.m_41783_());
        assertNotNull(stats.rarityId);
        assertEquals(6.0, stats.baseDamage, 1e-6);

        // Level 1 with zero XP is the starting point. That way an orb worth one more than the
        // first curve entry crosses exactly one threshold. For example, with an entry of 100 the
        // orb is worth 101, giving level 2 with 1 XP left.
        AffixAPI.setItemLevel(sword, 1);
        AffixAPI.setItemXp(sword, 0, null);
        int needed = ConfigManager.LEVELING_CONFIG.xp_curve.get(0);
        server.m_129783_().m_7967_(new ExperienceOrb(server.m_129783_(), player().m_20185_(), player().m_20186_(), player().m_20189_(), needed + 1));
        // No tick runs between spawning the orb and this command. The asserts below expect the
        // level-up, and its message in the command output, to have happened by the time the
        // command returns.
        String out = run("profession list");
        assertEquals(2, WeaponStats.load(sword.m_41783_()).level);
        assertTrue(out.contains("Weapon reached level 2!"), out);

        AffixAPI.setItemRarity(sword, "common");
        AffixAPI.setItemLevel(sword, 1);
        // Every rolled affix is removed first, so only the two set below add to the hit and the
        // expected damage can be computed exactly.
        for (String affix : AffixAPI.getWeaponAffixLevels(sword).keySet()) AffixAPI.removeItemAffix(sword, affix);
        AffixAPI.setItemAffix(sword, "FIRE_DAMAGE", 1);
        AffixAPI.setItemAffix(sword, "ICE_DAMAGE", 1);
        Zombie zombie = MobJobsTest.plainMob("minecraft:zombie");
        float before = zombie.m_21223_();
        zombie.m_6469_(player().m_269291_().m_269075_(player()), 4f);
        // Only the 4-point base hit is scaled by the rarity multiplier, and each level-1 affix
        // adds its min_value on top. For example, a multiplier of 1.0 and minimums of 2.0 each
        // give 4 + 2 + 2 = 8.
        double expected = 4 * ConfigManager.getRarity("common").stat_multiplier + ConfigManager.getAffix("FIRE_DAMAGE").min_value + ConfigManager.getAffix("ICE_DAMAGE").min_value;
        assertEquals(expected, before - zombie.m_21223_(), 1e-3);
        // The zombie is removed because later tests share this world.
        server.m_129783_().removeEntity(zombie);
    }

    @Test
    void armourInitialisesRegeneratesRepairsSplitsXpAndModifiesItsSlot() {
        ItemStack chest = stack("minecraft:iron_chestplate");
        ItemStack boots = stack("minecraft:iron_boots");
        player().m_8061_(EquipmentSlot.CHEST, chest);
        player().m_8061_(EquipmentSlot.FEET, boots);
        Main.tick(20);
        assertNotNull(ArmorStats.load(chest.m_41783_()));
        for (ItemStack piece : List.of(chest, boots)) {
            // Affixes are cleared on both pieces, so only REGEN, REPAIR and SPEED act in the
            // checks below.
            for (String affix : AffixAPI.getArmorAffixLevels(piece).keySet()) AffixAPI.removeItemAffix(piece, affix);
        }
        AffixAPI.setItemAffix(chest, "REGEN", 1);
        AffixAPI.setItemAffix(chest, "REPAIR", 1);
        AffixAPI.setItemAffix(chest, "SPEED", 1);
        // These are the starting readings that the 60 ticks must move: the chest reads 50 and the
        // player reads 10. REGEN is expected to raise the player above 10, and REPAIR to bring the
        // chest below 50.
        chest.m_41721_(50);
        player().m_21153_(10f);
        Main.tick(60);
        assertTrue(player().m_21223_() > 10f);
        assertTrue(chest.m_41773_() < 50);

        int chestXp = ArmorStats.load(chest.m_41783_()).xp, bootsXp = ArmorStats.load(boots.m_41783_()).xp;
        // A 4-point orb is split evenly over the two equipped pieces, so each gains 4 / 2 = 2
        // after one tick.
        server.m_129783_().m_7967_(new ExperienceOrb(server.m_129783_(), player().m_20185_(), player().m_20186_(), player().m_20189_(), 4));
        Main.tick(1);
        assertEquals(chestXp + 2, ArmorStats.load(chest.m_41783_()).xp);
        assertEquals(bootsXp + 2, ArmorStats.load(boots.m_41783_()).xp);

        // The SPEED modifier appears only when the chest is asked for its own slot. The HEAD query
        // shows that it is tied to that slot.
        assertTrue(chest.getAttributeModifiers(EquipmentSlot.CHEST).containsKey(Attributes.f_22279_));
        assertFalse(chest.getAttributeModifiers(EquipmentSlot.HEAD).containsKey(Attributes.f_22279_));
        // Both slots are emptied, so later tests start without armour.
        player().m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player().m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
    }

    @Test
    void tooltipShowsBoxAffixesPagesAndProfessionLore() {
        ItemStack sword = initialisedWeapon("minecraft:iron_sword");
        AffixAPI.setItemAffix(sword, "CRITICAL_RATE", 1);
        String plain = tooltip(sword);
        assertTrue(plain.contains("Rarity: ") && plain.contains("Level: ") && plain.contains("Hold U for affix details"), plain);
        assertTrue(plain.contains("Warrior"), plain);
        // The held-key set is static, so the finally block must release U. Otherwise the detail
        // page would leak into later tooltips.
        InputConstants.press(GLFW.GLFW_KEY_U);
        try {
            assertTrue(tooltip(sword).contains("Affix Details"));
        } finally {
            InputConstants.release(GLFW.GLFW_KEY_U);
        }
    }

    /**
     * Builds the tooltip the way the game does. A single name line is posted in an
     * ItemTooltipEvent, listeners append to the list, and every line's text is joined with
     * newlines.
     */
    private static String tooltip(ItemStack stack) {
        // The list is copied into an ArrayList because List.of is immutable and the tooltip
        // listeners add lines to it.
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("Iron Sword")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player(), lines));
        StringBuilder text = new StringBuilder();
        for (Component line : lines) text.append(line.getString()).append('\n');
        return text.toString();
    }

    @Test
    void weaponConfigsReachTheClientAtRespawn() {
        RarityConfig before = ConfigManager.RARITY_CONFIG;
        server.respawn(player(), true);
        // assertNotSame shows the static config object was replaced by a received copy, not left
        // in place. The size check shows no rarity was lost on the way.
        assertNotSame(before, ConfigManager.RARITY_CONFIG);
        assertEquals(before.rarities.size(), ConfigManager.RARITY_CONFIG.rarities.size());
    }

    @Test
    void weaponConfigsReachTheClientAtLogin() {
        RarityConfig before = ConfigManager.RARITY_CONFIG;
        server.logout(player());
        Minecraft.m_91087_().f_91074_ = null; // the client left with its player
        assertSame(server.login("Dev", 4), player());
        assertNotSame(before, ConfigManager.RARITY_CONFIG);
        // Comparing the Gson JSON checks that the received copy matches the old one field by
        // field, without relying on RarityConfig having an equals method.
        assertEquals(new Gson().toJson(before), new Gson().toJson(ConfigManager.RARITY_CONFIG));
    }

    @Test
    void externalDataPackMergesOnReload() throws Exception {
        Path pack = Path.of("external-pack");
        Path rarities = pack.resolve("data/classbioarsenal/weapon_system/rarities.json");
        Files.createDirectories(rarities.getParent());
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"x\"}}");
        // The pack holds only a mythic rarity. After the reload it must be appended after the
        // built-in five, because min_rarity ranges refer to list positions and the existing
        // positions must not move.
        Files.writeString(rarities, "{\"rarities\":[{\"id\":\"mythic\",\"display_name\":\"Mythic\",\"color_code\":\"§d\","
                + "\"stat_multiplier\":3.0,\"weight\":1,\"min_affixes\":1,\"max_affixes\":2}]}");
        DataPackConfig.ENABLE_EXTERNAL_DATA_PACK.set(true);
        DataPackConfig.EXTERNAL_DATA_PACK_PATH.set(pack.toAbsolutePath().toString());
        try {
            run("cba_weapon reload");
            assertEquals(List.of("common", "uncommon", "rare", "epic", "legendary", "mythic"),
                    ConfigManager.RARITY_CONFIG.rarities.stream().map(r -> r.id).toList(), "min_rarity ranges are list indices");
            assertTrue(DataPackManager.getLoadingStatusInfo().contains(pack.toAbsolutePath().toString()));
        } finally {
            // Turning the external pack off and reloading restores the built-in rarities, and the
            // final assert checks that mythic is gone.
            DataPackConfig.ENABLE_EXTERNAL_DATA_PACK.set(false);
            run("cba_weapon reload");
        }
        assertNull(ConfigManager.getRarity("mythic"));
    }

    @Test
    void affixApiReadsSetsRegistersAndRerolls() {
        ItemStack sword = initialisedWeapon("minecraft:diamond_sword");
        assertTrue(AffixAPI.isWeapon(sword));
        assertFalse(AffixAPI.isArmor(sword));
        assertTrue(AffixAPI.setItemAffix(sword, "CRITICAL_RATE", 2));
        assertEquals(2, AffixAPI.getWeaponAffixLevel(sword, "CRITICAL_RATE"));
        // An unknown rarity id is refused with false, and the stack keeps the rarity it had.
        assertFalse(AffixAPI.setItemRarity(sword, "no_such_rarity"));
        // Once registered, the new affix has a definition and can be set on a weapon just like a
        // built-in one.
        assertTrue(AffixAPI.registerWeaponAffix("TEST_AFFIX", "Test", "A test affix", "FLAT", 1.0, 5.0, 3, 1.0, "§6", 1, Map.of()));
        assertNotNull(AffixAPI.getWeaponAffixDefinition("TEST_AFFIX"));
        assertTrue(AffixAPI.setItemAffix(sword, "TEST_AFFIX", 1));
        assertTrue(AffixAPI.rerollItem(sword, true, true));
        assertNotNull(AffixAPI.getWeaponStats(sword).rarityId);
    }
}
