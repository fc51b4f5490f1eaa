// Stand-in for Minecraft's Entity (not the game): id, UUID, type, level, position, motion, tags and attached capabilities.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraft.world.entity.item.ItemEntity;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public int f_19797_;
    // invulnerableTime: hurt-invulnerability ticks left; LivingEntity.hurt sets it to 20.
    public int f_19802_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final Set<String> tags = new LinkedHashSet<>();
    private int remainingFireTicks;
    private boolean removed;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private boolean capabilitiesValid = true;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Forge: posts AttachCapabilitiesEvent and keeps the providers mods attached. */
    public void gatherCapabilities() {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!capabilitiesValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> result = provider.getCapability(cap, side);
            if (result.isPresent()) return result;
        }
        return LazyOptional.empty();
    }

    /** Forge: while invalidated (a removed entity), getCapability gives empty. */
    public void invalidateCaps() {
        capabilitiesValid = false;
    }

    public void reviveCaps() {
        capabilitiesValid = true;
    }

    /** Called by the level once per tick, after tickCount and the previous position were updated. */
    public void tick() {
        // Only counts fire down. Minecraft's tick also hurts a burning entity at intervals and
        // does the rest of its base tick.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    /** Stand-in: the level sets itself when the entity is added to it. */
    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public Component m_7755_() {
        return Component.m_237115_(type.m_20675_());
    }

    public Component m_5446_() {
        // Returns just the type name. Minecraft's display name also uses a custom name, team
        // formatting and a hover event.
        return m_7755_();
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public void m_213846_(Component message) {
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_20219_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public float m_20205_() {
        return type.m_20678_();
    }

    public float m_20206_() {
        return type.m_20679_();
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public void m_20254_(int seconds) {
        // Fire protection armour does not shorten the time here, unlike Minecraft, which shortens
        // it for living entities.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    /** discard: marks the entity removed; the level drops it at its next tick. */
    public void m_146870_() {
        removed = true;
    }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        // The item spawns at the entity's own position, with no pickup delay and no Forge drop
        // capture. Minecraft sets a default pickup delay and, while drops are being captured,
        // collects the item instead of adding it to the level.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    /** saveWithoutId: UUID, position, tags and the attached serializable capabilities under "ForgeCaps". */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128359_("UUID", uuid.toString());
        CompoundTag pos = new CompoundTag();
        pos.m_128347_("X", x);
        pos.m_128347_("Y", y);
        pos.m_128347_("Z", z);
        tag.m_128365_("Pos", pos);
        CompoundTag tagSet = new CompoundTag();
        for (String t : tags) tagSet.m_128379_(t, true);
        tag.m_128365_("Tags", tagSet);
        CompoundTag caps = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            if (e.getValue() instanceof INBTSerializable<?> serializable) {
                caps.m_128365_(e.getKey().toString(), serializable.serializeNBT());
            }
        }
        tag.m_128365_("ForgeCaps", caps);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("UUID")) uuid = UUID.fromString(tag.m_128461_("UUID"));
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.m_128469_("Pos");
            m_20219_(new Vec3(pos.m_128459_("X"), pos.m_128459_("Y"), pos.m_128459_("Z")));
        }
        if (tag.m_128441_("Tags")) {
            tags.clear();
            tags.addAll(tag.m_128469_("Tags").m_128431_());
        }
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            String key = e.getKey().toString();
            if (caps.m_128441_(key) && e.getValue() instanceof INBTSerializable<?> serializable) {
                ((INBTSerializable<Tag>) serializable).deserializeNBT(caps.m_128423_(key));
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
