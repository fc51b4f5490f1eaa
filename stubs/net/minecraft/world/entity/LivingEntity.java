// Stand-in for Minecraft's LivingEntity (not the game): health, attributes, effects, equipment and hurt/death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Unlike Forge's LivingEntity, this class reduces no damage by armor or absorption and posts no
 * heal, knockback, effect or equipment-change events.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Map<Attribute, List<AttributeModifier>>> equipmentModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Map.Entry<Attribute, Double> e : type.defaultAttributes().entrySet()) {
            Runnable onChange = e.getKey() == Attributes.f_22276_ ? this::clampHealth : () -> { };
            attributes.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue(), onChange));
        }
        this.health = m_21233_();
    }

    private void clampHealth() {
        if (health > m_21233_()) health = m_21233_();
    }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        AttributeInstance inst = attributes.get(Attributes.f_22276_);
        return inst == null ? 0.0f : (float) inst.m_22135_();
    }

    public void m_21153_(float value) {
        health = Math.max(0.0f, Math.min(value, m_21233_()));
    }

    public void m_5634_(float amount) {
        // Unlike Forge's heal, no LivingHealEvent is posted before the amount is applied.
        if (health > 0.0f) m_21153_(health + amount);
    }

    public boolean m_21224_() {
        return health <= 0.0f;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0f;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game with Forge, no LivingAttackEvent comes first and no LivingDamageEvent
        // follows the hurt event.
        if (level.m_5776_() || m_213877_() || m_21224_()) return false;
        // As in the game: above 10 invulnerable ticks only the part above the last hit lands (lastHurt is
        // updated after the hurt event); otherwise lastHurt and the 20 ticks are set before the event fires.
        boolean cooling = f_19802_ > 10;
        if (cooling && amount <= lastHurt) return false;
        float dealt = cooling ? amount - lastHurt : amount;
        if (!cooling) {
            lastHurt = amount;
            f_19802_ = 20;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, dealt);
        boolean canceled = MinecraftForge.EVENT_BUS.post(hurt);
        if (cooling) lastHurt = amount;
        if (canceled) return false;
        float finalAmount = hurt.getAmount();
        if (finalAmount <= 0.0f) return false;
        m_21153_(health - finalAmount);
        if (m_21224_()) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        return true;
    }

    public void m_147240_(double strength, double x, double z) {
        // Unlike Forge's knockback, no LivingKnockBackEvent is posted, knockback resistance is not
        // applied, and the upward part is added even when off the ground.
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 old = m_20184_();
        double px = x / len * strength, pz = z / len * strength;
        m_20256_(new Vec3(old.f_82479_ / 2.0 - px, Math.min(0.4, old.f_82480_ / 2.0 + strength), old.f_82481_ / 2.0 - pz));
    }

    /**
     * Unlike the game, a stronger effect replaces the old instance instead of updating it in
     * place.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (effect.m_19564_() < old.m_19564_()
                || (effect.m_19564_() == old.m_19564_() && effect.m_19557_() <= old.m_19557_()))) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? hands[slot.m_20749_()] : armor[slot.m_20749_()];
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) hands[slot.m_20749_()] = stack;
        else armor[slot.m_20749_()] = stack;
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public Iterable<ItemStack> m_6168_() {
        return Arrays.asList(armor);
    }

    /** Forge posts LivingTickEvent first (canceled: no tick); then effects count down and equipment is checked. */
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (f_19802_ > 0) f_19802_--;
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tickDown()) it.remove();
        }
        detectEquipmentUpdates();
    }

    private void detectEquipmentUpdates() {
        // Unlike Forge, no LivingEquipmentChangeEvent is posted when a slot changes.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack current = m_6844_(slot);
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(current, last)) continue;
            Map<Attribute, List<AttributeModifier>> old = equipmentModifiers.remove(slot);
            if (old != null) {
                old.forEach((attribute, mods) -> {
                    AttributeInstance inst = attributes.get(attribute);
                    if (inst != null) mods.forEach(m -> inst.m_22120_(m.m_22209_()));
                });
            }
            if (!current.m_41619_()) {
                Map<Attribute, List<AttributeModifier>> added = new LinkedHashMap<>();
                current.getAttributeModifiers(slot).forEach((attribute, mods) -> {
                    AttributeInstance inst = attributes.get(attribute);
                    if (inst == null) return;
                    for (AttributeModifier m : mods) {
                        inst.m_22120_(m.m_22209_());
                        inst.m_22118_(m);
                        added.computeIfAbsent(attribute, a -> new ArrayList<>()).add(m);
                    }
                });
                equipmentModifiers.put(slot, added);
            }
            lastEquipment.put(slot, current.m_41777_());
        }
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128350_("Health", health);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
