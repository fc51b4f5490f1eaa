// Stand-in for Minecraft's CommandSourceStack (not the game): who runs a command, where, and with which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 pos, @Nullable Entity entity,
                              int permissionLevel, String name) {
        this.server = server;
        this.level = level;
        this.position = pos;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    /** withPosition */
    public CommandSourceStack m_81348_(Vec3 pos) {
        return new CommandSourceStack(server, level, pos, entity, permissionLevel, name);
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, this.level, position, entity, level, name);
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** isPlayer */
    public boolean m_230897_() {
        return entity instanceof ServerPlayer;
    }

    /** getPlayer */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess: the feedback goes to the console (the one operator reading it). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // Both messages are printed to the console whoever the source is, and broadcastToOps is
        // ignored, unlike Minecraft, which sends them to the source and may tell operators.
        Main.print(message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        Main.print("[!] " + message.getString());
    }
}
