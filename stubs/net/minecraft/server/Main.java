// Stand-in for Minecraft's server Main (not the game): loads the mod, starts the server and runs console lines as the player.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class Main {
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());

    private static final String MOD_PACKAGE = "site/seltazo";
    private static final String PLAYER_NAME = "Dev";

    private static MinecraftServer server;

    public static void print(String line) {
        System.out.println(line);
        OUTPUT.add(line);
    }

    /** Loads the mod and starts the server in runDir (once per JVM; later calls return the same server). */
    public static synchronized MinecraftServer boot(Path runDir) {
        if (server != null) {
            return server;
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Class<?> modClass = null;
        for (Class<?> c : scanModClasses()) {
            if (c.isAnnotationPresent(Mod.class)) {
                if (modClass != null) {
                    throw new IllegalStateException("Two @Mod classes: " + modClass.getName() + ", " + c.getName());
                }
                modClass = c;
            }
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && sub.value().length > 0) {
                // One process holds both the client and the server, so every listed side is present.
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class found under " + MOD_PACKAGE + " on the classpath");
        }
        construct(modClass);

        Path configDir = runDir.resolve("config");
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.getSpec().loadFile(configDir.resolve(config.getFileName()));
        }

        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));

        MinecraftServer created = new MinecraftServer(runDir);
        server = created;
        // Logs in one player named Dev with permission level 4 as part of boot, which Minecraft's
        // dedicated server never does; run and main depend on this player being first in the list.
        created.login(PLAYER_NAME, 4);
        return created;
    }

    private static void construct(Class<?> modClass) {
        try {
            Constructor<?> constructor;
            try {
                constructor = modClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                constructor.newInstance();
            } catch (NoSuchMethodException e) {
                constructor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                constructor.setAccessible(true);
                constructor.newInstance(FMLJavaModLoadingContext.get());
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** The classes under site/seltazo/ in every classpath folder and jar, by name. */
    private static List<Class<?>> scanModClasses() {
        TreeSet<String> names = new TreeSet<>();
        for (Path root : PackRepository.classpathFolders(MOD_PACKAGE)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                    List<String> parts = new ArrayList<>();
                    for (Path part : root.relativize(f)) {
                        parts.add(part.toString().replace("/", ""));
                    }
                    String rel = String.join(".", parts);
                    names.add(MOD_PACKAGE.replace('/', '.') + "." + rel.substring(0, rel.length() - ".class".length()));
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("Skipping class " + name + ": " + e);
            }
        }
        return classes;
    }

    private static MinecraftServer server() {
        if (server == null) {
            throw new IllegalStateException("Main.boot has not run");
        }
        return server;
    }

    /** Runs the line as a command the player types (leading / optional), then lets one second (20 ticks) pass. */
    public static void run(String line) {
        MinecraftServer s = server();
        ServerPlayer player = s.getPlayers().get(0);
        s.m_129892_().m_230957_(player.m_20203_(), line);
        tick(20);
    }

    public static void tick(int ticks) {
        MinecraftServer s = server();
        for (int i = 0; i < ticks; i++) {
            s.tickServer();
            // Each server tick is followed by one client tick on the same thread, unlike
            // Minecraft, where the client and the integrated server tick on separate threads.
            Minecraft.m_91087_().tick();
        }
    }

    /**
     * Reads lines from standard input and runs each one as the logged-in player, then prints the
     * open screen's text, unlike Minecraft's server Main, which parses launch options and starts a
     * dedicated server whose console runs commands as the server itself.
     */
    public static void main(String[] args) throws IOException {
        boot(Paths.get("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            print("> " + line);
            try {
                run(line);
            } catch (RuntimeException e) {
                print("[!] " + e);
                e.printStackTrace();
            }
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91080_ != null) {
                print("[screen] " + minecraft.f_91080_.m_96636_().getString());
                for (String text : minecraft.screenText()) {
                    print("[screen] " + text);
                }
            }
        }
        print("Stopping server");
        System.exit(0);
    }
}
