/*
 * Runs the mod's commands on the test server and checks the text they print, covering profession
 * management, configuration reloads, weapon editing, and what a low-permission player sees. Most
 * checks pass a command and an expected fragment of its output to assertOut from ModTestBase; run
 * returns the output for fuller checks. Some tests also inspect files the commands write, the
 * player's equipment, or the client's open screen.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import site.seltazo.classbioarsenal.profession.gui.ProfessionTreeScreen;
import site.seltazo.classbioarsenal.weapon.WeaponStats;

/** The commands an operator types, and the permission and argument rules around them. */
class CommandJobsTest extends ModTestBase {

    @Test
    void entityReload() {
        assertOut("/cba_entity reload", "实体系统配置已成功重新加载");
    }

    @Test
    void professionHelpListInfoDumpReload() throws Exception {
        assertOut("/profession", "/profession 指令帮助");
        String list = run("profession list");
        // The list must show both tiers and the line naming warrior as a parent.
        assertTrue(list.contains("基础职业") && list.contains("进阶职业") && list.contains("warrior") && list.contains("上级: warrior"), list);
        assertOut("profession info warrior", "职业ID");
        assertOut("profession info nobody", "未找到名称为 'nobody' 的职业");
        run("profession dump_attributes");
        // The dump goes under classbioarsenal_dumps, and the first file whose name starts with
        // attributes_ is checked for the max health attribute.
        try (Stream<Path> dumps = Files.list(Path.of("classbioarsenal_dumps"))) {
            Path dump = dumps.filter(p -> p.getFileName().toString().startsWith("attributes_")).findFirst().orElseThrow();
            assertTrue(Files.readString(dump).contains("minecraft:generic.max_health"));
        }
        // With no argument, reload prints usage that names the items option.
        assertOut("profession reload", "/profession reload items");
        assertOut("profession reload all", "所有配置已成功重新加载");
        assertOut("profession reload professions", "职业配置已成功重新加载");
        assertOut("profession reload items", "物品职业配置已成功重新加载");
        assertOut("profession reload layouts", "职业布局配置已重新加载");
    }

    @Test
    void playerSubcommandsForSelfAndTarget() {
        // A second player at permission level 0 serves as the target; the finally block logs it
        // out even when an assertion fails.
        ServerPlayer other = server.login("Other", 0);
        try {
            assertOut("profession player set nobody", "设置职业失败");
            assertOut("profession player set warrior", "已设置职业为: warrior");
            assertOut("profession player set archer Other", "已为 Other 设置职业为: archer");
            assertOut("profession player addxp 5", "获得 5 经验值");
            assertOut("profession player addxp 5 Other", "已为 Other 添加 5 点职业经验");
            assertOut("profession player addxpradius 3 10", "名玩家添加了 3 点");
            String info = run("profession player info");
            // 8 is the 5 from addxp plus the 3 from addxpradius, still below the first threshold.
            assertTrue(info.contains("职业: warrior") && info.contains("经验值: 8/"), info);
            assertOut("profession player reset Other", "已将 Other 的职业重置为无职业状态");
            assertOut("profession player reset", "您的职业已被重置");
            // A second reset reports that there is nothing to reset.
            assertOut("profession player reset", "您当前没有职业，无需重置");
            assertOut("profession player addxp 5", "错误: 您还没有选择职业");
            assertOut("profession player info", "您还没有选择职业");
        } finally {
            server.logout(other);
        }
    }

    @Test
    void exportLoadsBackAsProfession() throws Exception {
        hold("minecraft:iron_sword");
        player().m_8061_(EquipmentSlot.HEAD, stack("minecraft:iron_helmet"));
        net.minecraft.server.Main.tick(20);
        // The equip mode exports what the player is wearing and holding as a profession named
        // scout.
        assertOut("profession export scout equip", "已导出职业配置文件至");
        Path exported = Path.of("logs/profession_scout.json");
        String json = Files.readString(exported);
        assertTrue(json.contains("\"slot\": \"head\"") && json.contains("minecraft:iron_sword"), json);
        // equip keeps the helmet's NBT and drops the main hand's
        assertTrue(json.indexOf("\"nbt\"") > json.indexOf("\"head\""), json);

        // Copying the export into a world datapack and reloading layouts makes scout appear as a
        // loaded profession.
        Path pack = Path.of("world/datapacks/exported/data/classbioarsenal/professions");
        Files.createDirectories(pack);
        Files.copy(exported, pack.resolve("scout.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        run("profession reload layouts");
        assertOut("profession list", "scout");
        // Emptying the inventory and head slot means any gear seen afterwards must come from
        // setting scout.
        player().m_150109_().f_35974_.replaceAll(s -> net.minecraft.world.item.ItemStack.f_41583_);
        player().m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        run("profession player set scout");
        // The helmet returns to the head slot, and at least one other item lands in the main
        // inventory.
        assertEquals("minecraft:iron_helmet", net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getKey(player().m_6844_(EquipmentSlot.HEAD).m_41720_()).toString());
        assertTrue(player().m_150109_().f_35974_.stream().anyMatch(s -> !s.m_41619_()));
        // Resets the profession so later tests start without one.
        run("profession player reset");
    }

    @Test
    void treeOpensOnTheClient() {
        // The command sends the open-screen message, and the client's current screen must then be
        // the tree, with the sword icon drawn at the given position.
        run("profession tree");
        assertInstanceOf(ProfessionTreeScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(Minecraft.m_91087_().screenDrawn().contains("item minecraft:iron_sword 61,41"));
    }

    @Test
    void weaponCommandsOnTheHeldItem() {
        ItemStack sword = hold("minecraft:diamond_sword");
        net.minecraft.server.Main.tick(20);
        // After the ticks, the held sword carries weapon stats that WeaponStats.load can read.
        assertNotNull(WeaponStats.load(sword.m_41783_()));
        assertOut("cba_weapon reload", "ClassBioArsenal configs reloaded");
        assertOut("cba_weapon level set 5", "Weapon level set to 5");
        assertEquals(5, WeaponStats.load(player().m_21205_().m_41783_()).level);
        assertOut("cba_weapon rarity set legendary", "Weapon rarity set to legendary");
        assertOut("cba_weapon rarity set nonsense", "Unknown weapon rarity: nonsense");
        // The armor form on a sword is rejected with the same message as for an invalid item.
        assertOut("cba_weapon rarity armor set rare", "Hold a valid weapon or armor piece");
        assertOut("cba_weapon xp set 3", "Weapon XP set to 3");
        assertOut("cba_weapon xp add 4", "Added 4 XP to the weapon");
        assertOut("cba_weapon affix set FIRE_DAMAGE 2", "Weapon affix FIRE_DAMAGE set to level 2");
        assertOut("cba_weapon affix set NOPE 2", "Unknown weapon affix: NOPE");
        assertOut("cba_weapon affix weapon remove FIRE_DAMAGE", "Weapon affix FIRE_DAMAGE removed");
        // Removing the same affix a second time reports that it is absent.
        assertOut("cba_weapon affix remove FIRE_DAMAGE", "The weapon has no affix FIRE_DAMAGE");
        assertOut("cba_weapon reroll all", "Weapon rarity & affixes rerolled");
        assertOut("cba_weapon reroll junk", "Invalid reroll type");
        hold("minecraft:stick");
        // A stick is neither weapon nor armor, so level commands are rejected.
        assertOut("cba_weapon level set 2", "Hold a valid weapon or armor piece");
    }

    @Test
    void permissionsAndArgumentBounds() {
        ServerPlayer guest = server.login("Guest", 0);
        // For a permission-0 guest each command is hidden and reported as unknown rather than
        // denied.
        for (String command : new String[] {"profession", "profession list", "profession reload layouts", "cba_weapon reload", "cba_entity reload"}) {
            int from = net.minecraft.server.Main.OUTPUT.size();
            server.m_129892_().m_230957_(guest.m_20203_(), command);
            String out = String.join("\n", net.minecraft.server.Main.OUTPUT.subList(from, net.minecraft.server.Main.OUTPUT.size()));
            assertTrue(out.contains("Unknown or incomplete command"), command + " -> " + out);
        }
        server.logout(guest);
        hold("minecraft:diamond_sword");
        // Argument bounds: level at most 100, XP added at least 1, radius at most 100, and
        // non-integers rejected by the parser.
        assertOut("cba_weapon level set 500", "Integer must not be more than 100, found 500");
        assertOut("cba_weapon xp add 0", "Integer must not be less than 1, found 0");
        assertOut("profession player addxpradius 1 101", "Integer must not be more than 100");
        assertOut("profession player addxp many", "Expected integer");
    }
}
