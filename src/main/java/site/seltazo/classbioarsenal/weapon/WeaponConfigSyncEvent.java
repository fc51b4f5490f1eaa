/*
 * Sends the server's weapon configs to a single player's client as a SyncWeaponConfigsPacket when
 * that player logs in or respawns. The handlers are static and are registered on the Forge event
 * bus through the class annotation. A respawn that follows leaving the End sends nothing.
 */
package site.seltazo.classbioarsenal.weapon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.network.packet.SyncWeaponConfigsPacket;

/**
 * 武器配置同步事件处理器
 * 监听玩家登录与重生事件，推送服务端配置到客户端
 */
@Mod.EventBusSubscriber(modid = "classbioarsenal", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WeaponConfigSyncEvent {

    /**
     * 玩家登录时同步武器配置
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof check restricts sending to server-side players, and a new packet is built
        // for every event.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // 创建同步包并发送给该玩家
            SyncWeaponConfigsPacket packet = SyncWeaponConfigsPacket.fromServerConfigs();
            Classbioarsenal.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                packet
            );
        }
    }
    
    /**
     * 玩家重生时同步武器配置（从末地返回时除外）
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Both conditions must hold: a server-side player, and a respawn that is not the one after
        // leaving the End.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && !event.isEndConquered()) {
            SyncWeaponConfigsPacket packet = SyncWeaponConfigsPacket.fromServerConfigs();
            // PacketDistributor.PLAYER sends the packet only to this player, not to everyone
            // online.
            Classbioarsenal.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                packet
            );
        }
    }
}
