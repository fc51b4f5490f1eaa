/*
 * Ships an entity id with an NBT compound and, on the client, replaces the affix collection in the
 * entity's ENTITY_DATA capability with the entries of the compound's "Affixes" list. Each list
 * element is parsed by AffixInstance.load and re-added through addAffix by its id and level. The
 * int is written before the compound and must be read back in that order.
 */
package site.seltazo.classbioarsenal.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.mechanics.entity.AffixInstance;
import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;

public class SyncEntityTagsPacket {
    private final int entityId;
    private final CompoundTag tagsData;

    public SyncEntityTagsPacket(int entityId, CompoundTag tagsData) {
        this.entityId = entityId;
        this.tagsData = tagsData;
    }

    public SyncEntityTagsPacket(FriendlyByteBuf buf) {
        entityId = buf.readInt();
        tagsData = buf.m_130260_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130079_(tagsData);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
                if (entity instanceof LivingEntity) {
                    LivingEntity entityLiving = (LivingEntity) entity;
                    entityLiving.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                        // NBT type ids: 9 = list, 10 = compound
                        if (tagsData != null && tagsData.m_128425_("Affixes", 9)) {
                            ListTag list = tagsData.m_128437_("Affixes", 10);
                            // Clearing before the loop makes the update a full replacement rather
                            // than a merge with affixes already held on the client.
                            cap.getAffixes().clear();
                            for (int i = 0; i < list.size(); i++) {
                                AffixInstance inst = AffixInstance.load(list.m_128728_(i));
                                cap.addAffix(inst.getAffixId(), inst.getLevel());
                            }
                        }
                    });
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
