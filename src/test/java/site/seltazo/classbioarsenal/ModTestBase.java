package site.seltazo.classbioarsenal;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;

/** Boots the mod once per JVM through the launcher, as `net.minecraft.server.Main` does, and drives it as the player. */
public abstract class ModTestBase {
    protected static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = Main.boot(Paths.get(""));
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
