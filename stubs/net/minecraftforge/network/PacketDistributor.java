// Stand-in for Forge's PacketDistributor (not the game): who a server-to-client message goes to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

/**
 * Distributors here are bare names that choose no receivers, and only three exist, unlike Forge's,
 * which send to players and include more, such as SERVER.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>("ALL");
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER");
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>("TRACKING_ENTITY");

    private final String name;

    private PacketDistributor(String name) {
        this.name = name;
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, () -> null);
    }

    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(this, argument);
    }

    @Override
    public String toString() {
        return name;
    }

    /** A distributor with its argument (read when the message is sent). */
    public static class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Supplier<?> argument;

        PacketTarget(PacketDistributor<?> distributor, Supplier<?> argument) {
            this.distributor = distributor;
            this.argument = argument;
        }

        public Object argument() {
            return argument.get();
        }
    }
}
