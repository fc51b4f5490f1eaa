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

/** Jobs 1–6: the commands an operator types, and the permission and argument rules around them. */
class CommandJobsTest extends ModTestBase {

    @Test
    void entityReload() {
        assertTrue(run("/cba_entity reload").contains("实体系统配置已成功重新加载"));
    }

    @Test
    void professionHelpListInfoDumpReload() throws Exception {
        assertTrue(run("/profession").contains("/profession 指令帮助"));
        String list = run("profession list");
        assertTrue(list.contains("基础职业") && list.contains("进阶职业") && list.contains("warrior") && list.contains("上级: warrior"), list);
        assertTrue(run("profession info warrior").contains("职业ID"));
        assertTrue(run("profession info nobody").contains("未找到名称为 'nobody' 的职业"));
        run("profession dump_attributes");
        try (Stream<Path> dumps = Files.list(Path.of("classbioarsenal_dumps"))) {
            Path dump = dumps.filter(p -> p.getFileName().toString().startsWith("attributes_")).findFirst().orElseThrow();
            assertTrue(Files.readString(dump).contains("minecraft:generic.max_health"));
        }
        assertTrue(run("profession reload").contains("/profession reload items"));
        assertTrue(run("profession reload all").contains("所有配置已成功重新加载"));
        assertTrue(run("profession reload professions").contains("职业配置已成功重新加载"));
        assertTrue(run("profession reload items").contains("物品职业配置已成功重新加载"));
        assertTrue(run("profession reload layouts").contains("职业布局配置已重新加载"));
    }

    @Test
    void playerSubcommandsForSelfAndTarget() {
        ServerPlayer other = server.login("Other", 0);
        assertTrue(run("profession player set warrior").contains("已设置职业为: warrior"));
        assertTrue(run("profession player set archer Other").contains("已为 Other 设置职业为: archer"));
        assertTrue(run("profession player set nobody").contains("设置职业失败"));
        assertTrue(run("profession player addxp 5").contains("获得 5 经验值"));
        assertTrue(run("profession player addxp 5 Other").contains("已为 Other 添加 5 点职业经验"));
        assertTrue(run("profession player addxpradius 3 10").contains("名玩家添加了 3 点"));
        String info = run("profession player info");
        assertTrue(info.contains("职业: warrior") && info.contains("经验值: 8/"), info);
        assertTrue(run("profession player reset Other").contains("已将 Other 的职业重置为无职业状态"));
        assertTrue(run("profession player reset").contains("您的职业已被重置"));
        assertTrue(run("profession player reset").contains("您当前没有职业，无需重置"));
        assertTrue(run("profession player addxp 5").contains("错误: 您还没有选择职业"));
        assertTrue(run("profession player info").contains("您还没有选择职业"));
        server.logout(other);
    }

    @Test
    void exportLoadsBackAsProfession() throws Exception {
        run("profession player reset");
        player().m_150109_().f_35974_.replaceAll(s -> net.minecraft.world.item.ItemStack.f_41583_);
        hold("minecraft:iron_sword");
        player().m_8061_(EquipmentSlot.HEAD, stack("minecraft:iron_helmet"));
        net.minecraft.server.Main.tick(20);
        assertTrue(run("profession export scout equip").contains("已导出职业配置文件至"));
        Path exported = Path.of("logs/profession_scout.json");
        String json = Files.readString(exported);
        assertTrue(json.contains("\"slot\": \"head\"") && json.contains("minecraft:iron_sword"), json);
        // equip keeps the helmet's NBT and drops the main hand's
        assertTrue(json.indexOf("\"nbt\"") > json.indexOf("\"head\""), json);

        Path pack = Path.of("world/datapacks/exported/data/classbioarsenal/professions");
        Files.createDirectories(pack);
        Files.copy(exported, pack.resolve("scout.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        run("profession reload professions");
        assertTrue(run("profession list").contains("scout"));
        player().m_150109_().f_35974_.replaceAll(s -> net.minecraft.world.item.ItemStack.f_41583_);
        player().m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        run("profession player set scout");
        assertEquals("minecraft:iron_helmet", net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getKey(player().m_6844_(EquipmentSlot.HEAD).m_41720_()).toString());
        assertTrue(player().m_150109_().f_35974_.stream().anyMatch(s -> !s.m_41619_()));
        run("profession player reset");
    }

    @Test
    void treeOpensOnTheClient() {
        run("profession tree");
        assertInstanceOf(ProfessionTreeScreen.class, Minecraft.m_91087_().f_91080_);
        assertFalse(screenText().isEmpty());
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void weaponCommandsOnTheHeldItem() {
        ItemStack sword = hold("minecraft:diamond_sword");
        net.minecraft.server.Main.tick(20);
        assertNotNull(WeaponStats.load(sword.m_41783_()));
        assertTrue(run("cba_weapon reload").contains("ClassBioArsenal configs reloaded"));
        assertTrue(run("cba_weapon level set 5").contains("Weapon level set to 5"));
        assertEquals(5, WeaponStats.load(player().m_21205_().m_41783_()).level);
        assertTrue(run("cba_weapon rarity set legendary").contains("Weapon rarity set to legendary"));
        assertTrue(run("cba_weapon rarity set nonsense").contains("Unknown weapon rarity: nonsense"));
        assertTrue(run("cba_weapon rarity armor set rare").contains("Hold a valid weapon or armor piece"));
        assertTrue(run("cba_weapon xp set 3").contains("Weapon XP set to 3"));
        assertTrue(run("cba_weapon xp add 4").contains("Added 4 XP to the weapon"));
        assertTrue(run("cba_weapon affix set FIRE_DAMAGE 2").contains("Weapon affix FIRE_DAMAGE set to level 2"));
        assertTrue(run("cba_weapon affix set NOPE 2").contains("Unknown weapon affix: NOPE"));
        assertTrue(run("cba_weapon affix weapon remove FIRE_DAMAGE").contains("Weapon affix FIRE_DAMAGE removed"));
        assertTrue(run("cba_weapon affix remove FIRE_DAMAGE").contains("The weapon has no affix FIRE_DAMAGE"));
        assertTrue(run("cba_weapon reroll all").contains("Weapon rarity & affixes rerolled"));
        assertTrue(run("cba_weapon reroll junk").contains("Invalid reroll type"));
        hold("minecraft:stick");
        assertTrue(run("cba_weapon level set 2").contains("Hold a valid weapon or armor piece"));
    }

    @Test
    void permissionsAndArgumentBounds() {
        ServerPlayer guest = server.login("Guest", 0);
        for (String command : new String[] {"profession", "profession list", "profession reload layouts", "cba_weapon reload", "cba_entity reload"}) {
            int from = net.minecraft.server.Main.OUTPUT.size();
            server.m_129892_().m_230957_(guest.m_20203_(), command);
            String out = String.join("\n", net.minecraft.server.Main.OUTPUT.subList(from, net.minecraft.server.Main.OUTPUT.size()));
            assertTrue(out.contains("Unknown or incomplete command"), command + " -> " + out);
        }
        server.logout(guest);
        hold("minecraft:diamond_sword");
        assertTrue(run("cba_weapon level set 500").contains("Integer must not be more than 100, found 500"));
        assertTrue(run("cba_weapon xp add 0").contains("Integer must not be less than 1, found 0"));
        assertTrue(run("profession player addxpradius 1 101").contains("Integer must not be more than 100"));
        assertTrue(run("profession player addxp many").contains("Expected integer"));
    }
}
