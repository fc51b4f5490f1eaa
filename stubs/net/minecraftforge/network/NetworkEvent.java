// Stand-in for Forge's NetworkEvent (not the game): the context a message handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** sender: the sending player for client-to-server messages, null for server-to-client ones. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Runs the work now (one process: the handler already runs on the main thread). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
