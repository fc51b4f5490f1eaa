/*
 * Wraps one EntityData as a serializable capability. A lookup for ENTITY_DATA gets the same
 * wrapped instance each time and any other capability gets an empty result, while NBT save and
 * load are handed straight to the EntityData.
 */
package site.seltazo.classbioarsenal.mechanics.entity;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attached to every non-player living entity. Each provider holds one EntityData, which is saved
 * and loaded with the entity through saveNBT and loadNBT.
 */
public class EntityDataProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Resolved once from the token and usable after EntityData.class is registered in
     * RegisterCapabilitiesEvent.
     */
    public static Capability<EntityData> ENTITY_DATA = CapabilityManager.get(new CapabilityToken<>(){});

    private final EntityData data = new EntityData();
    /**
     * Built once, so every lookup returns the same wrapper around the same data.
     */
    private final LazyOptional<EntityData> lazy = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // orEmpty returns lazy only when cap is ENTITY_DATA; the side is ignored.
        return ENTITY_DATA.orEmpty(cap, lazy);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.saveNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        data.loadNBT(nbt);
    }
}
