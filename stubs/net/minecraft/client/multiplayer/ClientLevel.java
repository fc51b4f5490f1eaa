// Stand-in for Minecraft's ClientLevel (not the game): the client's view of the server level.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    // One process: the client sees the server level's own entity list.
    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true, server.entityList());
    }
}
