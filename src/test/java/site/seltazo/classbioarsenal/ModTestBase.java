package site.seltazo.classbioarsenal;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.api.ProfessionAPI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Boots the mod once per JVM through the launcher, as `net.minecraft.server.Main` does, and drives it as the player. */
public abstract class ModTestBase {
    protected static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = Main.boot(Paths.get(""));
    }

    /** Each test starts with an empty-handed player at full health, no profession, no screen and no mobs. */
    @BeforeEach
    void freshPlayer() {
        Inventory inventory = player().m_150109_();
        for (NonNullList<ItemStack> slots : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            slots.replaceAll(s -> ItemStack.f_41583_);
        }
        ProfessionAPI.clearProfession(player());
        player().m_21153_(player().m_21233_());
        Minecraft.m_91087_().m_91152_(null);
        for (Entity entity : new ArrayList<>(server.m_129783_().entityList())) {
            if (!(entity instanceof Player)) server.m_129783_().removeEntity(entity);
        }
        Main.tick(1);
    }

    protected static ServerPlayer player() {
        return Minecraft.m_91087_().f_91074_;
    }

    /** Runs a console line as the player (one second of ticks after it) and returns the lines it printed. */
    protected static String run(String line) {
        int from = Main.OUTPUT.size();
        Main.run(line);
        return String.join("\n", new ArrayList<>(Main.OUTPUT.subList(from, Main.OUTPUT.size())));
    }

    /** Runs a console line and checks that what it printed holds the expected text. */
    protected static void assertOut(String line, String expected) {
        String out = run(line);
        org.junit.jupiter.api.Assertions.assertTrue(out.contains(expected), line + " printed: " + out);
    }

    protected static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id)));
    }

    /** Puts the item in the player's selected hotbar slot and returns the stack the player now holds. */
    protected static ItemStack hold(String id) {
        ItemStack stack = stack(id);
        player().m_150109_().f_35974_.set(player().m_150109_().f_35977_, stack);
        return stack;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends LivingEntity> T summon(String id, double x, double y, double z) {
        T mob = (T) ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id)).m_20615_(server.m_129783_());
        mob.m_6021_(x, y, z);
        server.m_129783_().m_7967_(mob);
        return mob;
    }

    protected static List<String> screenText() {
        return Minecraft.m_91087_().screenText();
    }
}
