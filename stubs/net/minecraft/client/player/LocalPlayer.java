// Stand-in for Minecraft's LocalPlayer (not the game): the client's player.
package net.minecraft.client.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

// In this one-process stand-in the client's player is the server's player object.
public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }
}
