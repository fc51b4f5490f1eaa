/*
 * Drives professions end to end as the player: the tree screen, the detail screen, selection over
 * the network, levels, experience, attribute bonuses, starting gear, HUD text, saving, death and
 * the ProfessionAPI list and radius helpers. Selection goes through C2SSelectProfessionMessage so
 * the server's switch rules apply, while setProfession and addProfessionExperience act directly.
 * The expected numbers follow one pattern: 100 experience for level 1, each later level 1.5 times
 * the last, and 2.0 per level added to a base of 20.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import site.seltazo.classbioarsenal.api.ProfessionAPI;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayout;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayoutManager;
import site.seltazo.classbioarsenal.profession.gui.ProfessionDetailScreen;
import site.seltazo.classbioarsenal.profession.network.C2SSelectProfessionMessage;
import site.seltazo.classbioarsenal.profession.network.ModVariables;

/** Professions and the ProfessionAPI: the tree screen, the server's switch rules, levels, bonuses, gear and persistence. */
class ProfessionJobsTest extends ModTestBase {

    /**
     * Returns null when the player has no such capability, as checked for a removed player after
     * death.
     */
    private static ModVariables.PlayerVariables vars(ServerPlayer player) {
        return player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    @Test
    void treeDetailSelectGivesLevelBonusesGearAndHud() {
        run("profession tree");
        // The click at (65, 45) on the tree is expected to land on the warrior entry and open its
        // detail screen.
        Minecraft.m_91087_().f_91080_.m_6375_(65, 45, 0);
        Screen detail = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(ProfessionDetailScreen.class, detail);
        assertTrue(screenText().contains("Warrior"), screenText().toString());
        // The first widget on the detail screen is the select button.
        Button select = detail.widgets().get(0);
        select.onPress();
        Main.tick(1);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals("warrior", ProfessionAPI.getProfessionId(player()));
        assertEquals(1, ProfessionAPI.getLevel(player()));
        // 20 plus 2.0 for level 1 gives 22.0.
        assertEquals(22.0, player().m_21051_(Attributes.f_22276_).m_22135_(), 1e-6);
        assertEquals("minecraft:iron_helmet", ForgeRegistries.ITEMS.getKey(player().m_6844_(EquipmentSlot.HEAD).m_41720_()).toString());
        assertTrue(String.join("\n", Minecraft.m_91087_().hudText()).contains("职业: Warrior"));

        // RIGHT-aligned elements end at the right margin: 427 - 20 - 6 per character
        Map<String, ProfessionDetailLayout> layouts = new HashMap<>(ProfessionDetailLayoutManager.getLayouts());
        // Only warrior gets the custom layout. The previous map was copied above so it can be put
        // back.
        ProfessionDetailLayoutManager.setLayouts(Map.of("warrior", new Gson().fromJson(
                "{elements:[{type:TITLE,content:'{profession_name}',align:RIGHT},{type:TEXT,content:'Right side',align:RIGHT,wrapWidth:300}]}",
                ProfessionDetailLayout.class)));
        Minecraft.m_91087_().m_91152_(new ProfessionDetailScreen(null, "warrior"));
        // Layouts are restored before drawing, yet the check expects the custom ones, so the
        // screen has to keep the layout it read when it was opened.
        ProfessionDetailLayoutManager.setLayouts(layouts);
        List<String> drawn = Minecraft.m_91087_().screenDrawn();
        // "Warrior" has 7 characters, so 427 - 20 - 42 = 365, and "Right side" has 10, so 427 - 20
        // - 60 = 347.
        assertTrue(drawn.contains("text 365,20 Warrior") && drawn.contains("text 347,32 Right side"), drawn.toString());
    }

    @Test
    void serverAppliesTheSwitchRules() {
        // The player has no profession yet, and berserker is advanced, so it is refused.
        select("berserker");
        assertFalse(ProfessionAPI.hasProfession(player()), "an advanced profession needs its parent");
        select("warrior");
        select("archer");
        assertEquals("warrior", ProfessionAPI.getProfessionId(player()), "a basic profession only while the player has none");
        select("berserker");
        assertEquals("warrior", ProfessionAPI.getProfessionId(player()), "the parent must reach parentLevel 5");
        // The costs of levels 1 to 4 are 100, 150, 225 and 338 (337.5 rounded up), each 1.5 times
        // the last. Their sum of 813 lands exactly on level 5.
        ProfessionAPI.addProfessionExperience(player(), 100 + 150 + 225 + 338);
        assertEquals(5, ProfessionAPI.getLevel(player()));
        select("berserker");
        assertEquals("berserker", ProfessionAPI.getProfessionId(player()));
        // Moving to the advanced profession starts it again at level 1.
        assertEquals(1, ProfessionAPI.getLevel(player()));
    }

    private static void select(String profession) {
        // Callers read the result right after sending, so the server side is expected to have
        // handled the message by then.
        Classbioarsenal.PACKET_HANDLER.sendToServer(new C2SSelectProfessionMessage(profession));
    }

    @Test
    void experienceCarriesOverLevelsUpToTheMaximumWithBonuses() {
        assertTrue(ProfessionAPI.setProfession(player(), "warrior"));
        assertEquals(100, ProfessionAPI.getMaxExp(player()));
        // 99 of 100 stays on level 1, so the call reports no level-up.
        assertFalse(ProfessionAPI.addProfessionExperience(player(), 99));
        // 161 splits as 1 to finish level 1, 150 for level 2, and 10 left over on level 3, whose
        // cost is 225.
        assertTrue(ProfessionAPI.addProfessionExperience(player(), 1 + 150 + 10));
        assertEquals(3, ProfessionAPI.getLevel(player()));
        assertEquals(10, ProfessionAPI.getCurrentExp(player()));
        assertEquals(225, ProfessionAPI.getMaxExp(player()));
        // At level 3 the expected values are 20 + 2.0 × 3 = 26 and 1 + 0.5 × 3 = 2.5.
        assertEquals(20 + 2.0 * 3, player().m_21051_(Attributes.f_22276_).m_22135_(), 1e-6);
        assertEquals(1 + 0.5 * 3, player().m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
        // A million points stops at the maximum level, 10.
        ProfessionAPI.addProfessionExperience(player(), 1_000_000);
        assertEquals(10, ProfessionAPI.getLevel(player()));
        assertOut("profession player addxp 5", "职业的最高等级");
        ProfessionAPI.clearProfession(player());
        assertEquals(20.0, player().m_21051_(Attributes.f_22276_).m_22135_(), 1e-6);
        assertFalse(ProfessionAPI.setProfession(player(), "nobody"));
    }

    @Test
    void professionIsSavedWithThePlayerAndSurvivesDeath() {
        ProfessionAPI.setProfession(player(), "warrior");
        // 120 is 100 for level 1 plus 20 carried into level 2.
        ProfessionAPI.addProfessionExperience(player(), 120);
        // The player is written to NBT and loaded into a second, freshly logged-in player, showing
        // the profession is part of the save.
        CompoundTag saved = player().m_20240_(new CompoundTag());
        ServerPlayer loaded = server.login("Loaded", 0);
        loaded.m_20258_(saved);
        assertEquals("warrior", ProfessionAPI.getProfessionId(loaded));
        assertEquals(2, ProfessionAPI.getLevel(loaded));
        server.logout(loaded);

        ServerPlayer dead = player();
        // After the tick, player() yields the respawned player, which is a different object from
        // dead.
        dead.m_6469_(dead.m_269291_().m_269425_(), 10000f);
        Main.tick(1);
        assertTrue(player().m_6084_());
        assertNull(vars(dead), "the removed player's capabilities stay invalidated");
        assertEquals("warrior", ProfessionAPI.getProfessionId(player()));
        assertEquals(2, ProfessionAPI.getLevel(player()));
        // Level 2 survives respawn: 20 + 2.0 × 2 = 24.
        assertEquals(24.0, player().m_21051_(Attributes.f_22276_).m_22135_(), 1e-6);
        assertTrue(String.join("\n", Minecraft.m_91087_().hudText()).contains("职业: Warrior"));
    }

    @Test
    void professionApiReadsListsAndOpensTheTree() {
        assertTrue(ProfessionAPI.getNormalProfessions().stream().allMatch(p -> p.isNormal()));
        assertTrue(ProfessionAPI.getNormalProfessions().stream().anyMatch(p -> p.getName().equals("warrior")));
        assertEquals("berserker", ProfessionAPI.getAdvancedProfessions("warrior").get(0).getName());
        assertTrue(ProfessionAPI.getAllProfessionIds().contains("archer"));
        assertEquals(0f, ProfessionAPI.getExpProgress(player()));
        ProfessionAPI.setProfession(player(), "archer");
        ProfessionAPI.addProfessionExperience(player(), 50);
        // 50 of archer's first 100 gives a progress of 0.5.
        assertEquals(0.5f, ProfessionAPI.getExpProgress(player()), 1e-6);
        assertEquals("Archer", ProfessionAPI.getProfessionInfo(player()).getProfessionDisplayName());
        ProfessionAPI.openProfessionTree(player());
        assertNotNull(Minecraft.m_91087_().f_91080_);
        ServerPlayer near = server.login("Near", 0);
        ProfessionAPI.setProfession(near, "archer");
        // Both logged-in players hold a profession, so the call is expected to report 2.
        assertEquals(2, ProfessionAPI.addProfessionExperienceRadius(player(), 10, 5));
        server.logout(near);
    }
}
