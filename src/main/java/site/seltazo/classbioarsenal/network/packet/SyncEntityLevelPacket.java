/*
 * Sends one entity id and a level integer, and on receipt sets that level on the entity's
 * ENTITY_DATA capability. encode and the buffer constructor must keep the same two-int order.
 */
package site.seltazo.classbioarsenal.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;

public class SyncEntityLevelPacket {
    private final int entityId;
    private final int level;

    public SyncEntityLevelPacket(int entityId, int level) {
        this.entityId = entityId;
        this.level = level;
    }

    public SyncEntityLevelPacket(FriendlyByteBuf buf) {
        entityId = buf.readInt();
        level = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(level);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This lookup is not wrapped in DistExecutor. A null result or a non-living entity
            // fails the instanceof check, so no level is written.
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
            if (entity instanceof LivingEntity) {
                LivingEntity entityLiving = (LivingEntity) entity;
                entityLiving.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                    cap.setLevel(level);
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
