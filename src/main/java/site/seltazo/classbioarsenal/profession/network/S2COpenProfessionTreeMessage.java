/*
 * Tells one client to open the profession tree screen, and the message carries no data. sendTo
 * sends it from the server to a single player, and the client handler opens a new
 * ProfessionTreeScreen on the main thread.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.profession.gui.ProfessionTreeScreen;

/**
 * 服务器 -> 客户端：打开职业树界面（无数据）。
 */
public class S2COpenProfessionTreeMessage {

    public S2COpenProfessionTreeMessage() {
    }

    /**
     * Nothing is read here or written in buffer, so the payload is empty.
     */
    public S2COpenProfessionTreeMessage(FriendlyByteBuf buffer) {
    }

    public static void buffer(S2COpenProfessionTreeMessage message, FriendlyByteBuf buffer) {
    }

    public static void handler(S2COpenProfessionTreeMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor confines the screen creation to the client, and a fresh screen is built for
        // each message.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Minecraft.m_91087_().m_91152_(new ProfessionTreeScreen())));
        context.setPacketHandled(true);
    }

    /**
     * Only a ServerPlayer can be sent to; any other player is ignored.
     */
    public static void sendTo(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new S2COpenProfessionTreeMessage());
        }
    }
}
