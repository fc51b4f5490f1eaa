// Stand-in for Forge's SimpleChannel (not the game): encodes each message to bytes, decodes a copy and runs its handler.
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();
    private final Map<Integer, Class<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Registration<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index)) {
            throw new IllegalArgumentException("Message id " + index + " of " + name + " is already used by " + byId.get(index).getName());
        }
        if (byClass.containsKey(messageType)) {
            throw new IllegalArgumentException("Message class " + messageType.getName() + " is already registered on " + name);
        }
        byId.put(index, messageType);
        byClass.put(messageType, new Registration<>(index, encoder, decoder, messageConsumer));
    }

    /**
     * Server to client: the one client of this process handles it, unless the message is for another
     * player (a player with no client here).
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Object argument = target.argument(); // read at send time, as Forge does (a failing supplier fails the send)
        if (argument instanceof ServerPlayer player && player != Minecraft.m_91087_().f_91074_) return;
        deliver(message, null);
    }

    /** Client to server: handled with the client's player as sender. */
    public <M> void sendToServer(M message) {
        deliver(message, (ServerPlayer) Minecraft.m_91087_().f_91074_);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Registration<M> registration = (Registration<M>) byClass.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.encoder().accept(message, buf);
        M copy = registration.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registration.handler().accept(copy, () -> context);
    }
}
