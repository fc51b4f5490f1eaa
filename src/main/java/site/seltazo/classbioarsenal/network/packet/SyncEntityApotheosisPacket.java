/*
 * Carries one entity's kill count, level and three float stat bonuses as a fixed six-field
 * message, and on receipt copies them into that entity's ENTITY_DATA capability. The buffer
 * constructor must read fields in exactly the order encode writes them: three ints (id, kill
 * count, level), then three floats (health, damage, armor). Reordering either side shifts every
 * later value.
 */
package site.seltazo.classbioarsenal.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;

public class SyncEntityApotheosisPacket {
    private final int entityId;
    private final int killCount;
    private final int level;
    private final float bonusHealth;
    private final float bonusDamage;
    private final float bonusArmor;
    
    public SyncEntityApotheosisPacket(int entityId, int killCount, int level, float bonusHealth, float bonusDamage, float bonusArmor) {
        this.entityId = entityId;
        this.killCount = killCount;
        this.level = level;
        this.bonusHealth = bonusHealth;
        this.bonusDamage = bonusDamage;
        this.bonusArmor = bonusArmor;
    }
    
    public SyncEntityApotheosisPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.killCount = buf.readInt();
        this.level = buf.readInt();
        this.bonusHealth = buf.readFloat();
        this.bonusDamage = buf.readFloat();
        this.bonusArmor = buf.readFloat();
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(killCount);
        buf.writeInt(level);
        buf.writeFloat(bonusHealth);
        buf.writeFloat(bonusDamage);
        buf.writeFloat(bonusArmor);
    }
    
    /**
     * The update is deferred with enqueueWork, and DistExecutor runs the body only on the client
     * dist, so on a dedicated server nothing happens. A null lookup result or a non-living entity
     * fails the instanceof check, and an entity without the capability makes ifPresent a no-op; in
     * every case the packet is still marked handled.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
                if (entity instanceof LivingEntity) {
                    LivingEntity livingEntity = (LivingEntity) entity;
                    livingEntity.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(data -> {
                        data.setApotheosisKillCount(killCount);
                        data.setApotheosisLevel(level);
                        data.setBonusHealth(bonusHealth);
                        data.setBonusDamage(bonusDamage);
                        data.setBonusArmor(bonusArmor);
                    });
                }
            });
        });
        // This runs immediately, before the queued work has executed.
        ctx.get().setPacketHandled(true);
    }
}
