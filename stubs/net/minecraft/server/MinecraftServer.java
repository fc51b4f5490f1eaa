// Stand-in for Minecraft's MinecraftServer (not the game): one overworld, data packs, commands and the logged-in players.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path serverDir;
    private final PackRepository packRepository;
    private ResourceManager resourceManager;
    private final Commands commands;
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer(Path serverDir) {
        this.serverDir = serverDir;
        this.packRepository = new PackRepository(serverDir.resolve("world").resolve("datapacks"));
        this.resourceManager = new MultiPackResourceManager(packRepository.openAllSelected());
        runReloadListeners();
        this.commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    /** Fires a fresh AddReloadListenerEvent and runs each gathered listener over the current resources. */
    private void runReloadListeners() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            try {
                listener.reloadNow(resourceManager);
            } catch (RuntimeException e) {
                LOGGER.error("Reload listener {} failed", listener.getClass().getName(), e);
            }
        }
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public File m_129971_(String name) {
        return serverDir.resolve(name).toFile();
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    public PackRepository m_129891_() {
        return packRepository;
    }

    /** reloadResources: rescans the packs, selects the given ids (plus newly found packs), rebuilds the manager and reruns the listeners. */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedIds) {
        Collection<String> before = packRepository.m_10523_();
        packRepository.reload();
        List<String> wanted = new ArrayList<>(selectedIds);
        for (String id : packRepository.m_10523_()) {
            if (!before.contains(id) && !wanted.contains(id)) {
                wanted.add(id);
            }
        }
        packRepository.setSelected(wanted);
        resourceManager = new MultiPackResourceManager(packRepository.openAllSelected());
        runReloadListeners();
        return CompletableFuture.completedFuture(null);
    }

    public boolean m_129792_() {
        return true;
    }

    /** Runs the task now: everything happens on the one server thread here. */
    public void execute(Runnable task) {
        task.run();
    }

    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the console, permission 4, in the overworld at spawn. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, overworld, spawn(), null, 4, "Server");
    }

    private Vec3 spawn() {
        LevelData data = overworld.m_6106_();
        return new Vec3(data.m_6789_(), data.m_6527_(), data.m_6526_());
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Stand-in: logs a player in at spawn with the given permission level. */
    public ServerPlayer login(String name, int permissionLevel) {
        LocalPlayer player = new LocalPlayer(this, overworld, name);
        player.gatherCapabilities();
        player.permissionLevel = permissionLevel;
        Vec3 spawn = spawn();
        player.m_6021_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        overworld.m_7967_(player);
        players.add(player);
        // The first player is this process's own client, connected before the login event, as in the game.
        if (Minecraft.m_91087_().f_91074_ == null) {
            Minecraft.m_91087_().init(this, player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Stand-in: the player leaves the server and its level. */
    public void logout(ServerPlayer player) {
        players.remove(player);
        overworld.removeEntity(player);
    }

    /** Stand-in: replaces a player by a new one at spawn (same UUID and name), as after death or leaving the End. */
    public ServerPlayer respawn(ServerPlayer old, boolean wasDeath) {
        // As in the game, the old player is removed and its capabilities invalidated before Clone is posted.
        overworld.removeEntity(old);
        old.invalidateCaps();
        LocalPlayer player = new LocalPlayer(this, overworld, old.m_6302_());
        player.m_20084_(old.m_20148_());
        player.gatherCapabilities();
        player.permissionLevel = old.permissionLevel;
        Vec3 spawn = spawn();
        player.m_6021_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        overworld.m_7967_(player);
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, player);
        } else {
            players.add(player);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == old) {
            minecraft.f_91074_ = player;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, wasDeath));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** One server tick: the level ticks (game time, entities); a dead player respawns, as its client asks. */
    public void tickServer() {
        overworld.tick();
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (!player.m_6084_()) {
                respawn(player, true);
            }
        }
    }
}
