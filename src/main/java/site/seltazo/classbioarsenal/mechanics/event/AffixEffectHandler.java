/*
 * Applies level-scaled affix effects to living entities in response to Forge events for joining a
 * level, being hurt, dying and ticking. Each handler fetches the entity's EntityData capability,
 * tests affix ids with hasAffix and derives chances, durations and multipliers from the affix
 * level. In the hurt handler the attacker's affixes run first and rescale the event amount in
 * sequence, so each multiplier sees the ones before it. The target's affixes run next and can
 * cancel the event. Static UUID-keyed maps carry summon counts, health fractions and combo state
 * between events, and several effects run later on the server executor.
 */
package site.seltazo.classbioarsenal.mechanics.event;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import site.seltazo.classbioarsenal.mechanics.entity.EntityData;
import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;
import site.seltazo.classbioarsenal.util.RecursionGuard;
import site.seltazo.classbioarsenal.weapon.WeaponStats;

/**
 * Every handler is static, so the only state shared between events is the set of static maps
 * below.
 */
@Mod.EventBusSubscriber(modid = "classbioarsenal")
public class AffixEffectHandler {

    /**
     * One shared generator serves every chance roll, summon placement and particle offset.
     */
    private static final Random RANDOM = new Random();
    /**
     * These are static maps keyed by entity UUID, shared by all levels. An entity's entries are
     * cleared on its death.
     */
    private static final Map<UUID, Integer> summonCounts = new HashMap<>();
    /**
     * Health fraction in the range 0..1 recorded by the teleport affix; a missing entry counts as
     * 1.0.
     */
    private static final Map<UUID, Float> lastHealthPercentages = new HashMap<>();
    /**
     * Outer key is the attacker, inner key is the target, and the value is the consecutive hit
     * count on that target.
     */
    private static final Map<UUID, Map<UUID, Integer>> comboCounts = new HashMap<>();
    /**
     * Time of each attacker's latest combo hit, kept once per attacker whatever target was hit.
     */
    private static final Map<UUID, Long> lastHitTimes = new HashMap<>();

    /**
     * Runs at LOW priority, so it comes after normal-priority handlers for the same event; players
     * are skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living && !(event.getEntity() instanceof Player)) {
            // The same flag test opens the death and tick handlers and makes them return early.
            if (living.m_9236_().f_46443_) return;

            // An entity without the capability is left unchanged.
            living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                applyAttributeModifiers(living, cap);
            });
        }
    }

    /**
     * Called on join and again when the desperate affix fires. Modifier ids come from the entity
     * UUID through nameUUIDFromBytes, so one entity always gets the same ids. Because
     * safeAddPermanentModifier removes by id first, repeat calls replace the modifiers instead of
     * stacking them.
     */
    private static void applyAttributeModifiers(LivingEntity living, EntityData cap) {
        if (cap.hasAffix("classbioarsenal:tag_swift")) {
            int level = cap.getAffix("classbioarsenal:tag_swift").getLevel();
            // The bonus equals 0.2 × level: level 1 gives 0.2 and level 3 gives 0.6.
            // MULTIPLY_TOTAL scales the final value by 1 + bonus.
            double bonus = 0.2 + (level - 1) * 0.2;
            UUID modifierId = UUID.nameUUIDFromBytes(("classbioarsenal-swift-" + living.m_20148_()).getBytes(StandardCharsets.UTF_8));
            safeAddPermanentModifier(living, Attributes.f_22279_, modifierId, "Swift Tag Bonus", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL);
            // The effect lasts 999999 ticks, and its amplifier is level − 1.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 999999, level - 1));
        }

        if (cap.hasAffix("classbioarsenal:tag_unmatched")) {
            int level = cap.getAffix("classbioarsenal:tag_unmatched").getLevel();
            // bonus − 1 equals level, so MULTIPLY_BASE adds level × base. At level 2 each of the
            // three attributes becomes three times its base.
            double bonus = 1.0 + level;
            UUID idBase = living.m_20148_();
            safeAddPermanentModifier(living, Attributes.f_22276_, UUID.nameUUIDFromBytes(("cba-unmatched-hp-" + idBase).getBytes(StandardCharsets.UTF_8)), "Unmatched HP", bonus - 1.0, AttributeModifier.Operation.MULTIPLY_BASE);
            safeAddPermanentModifier(living, Attributes.f_22281_, UUID.nameUUIDFromBytes(("cba-unmatched-atk-" + idBase).getBytes(StandardCharsets.UTF_8)), "Unmatched Atk", bonus - 1.0, AttributeModifier.Operation.MULTIPLY_BASE);
            safeAddPermanentModifier(living, Attributes.f_22284_, UUID.nameUUIDFromBytes(("cba-unmatched-arm-" + idBase).getBytes(StandardCharsets.UTF_8)), "Unmatched Arm", bonus - 1.0, AttributeModifier.Operation.MULTIPLY_BASE);
            // Health is refilled after the maximum is raised, so the entity starts at the new full
            // value.
            living.m_21153_(living.m_21233_());
        }
    }

    /**
     * Any earlier modifier with the same id is removed before the new one is added, which makes
     * this idempotent per id. An attribute the entity lacks is skipped silently.
     */
    private static void safeAddPermanentModifier(LivingEntity living, Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = living.m_21051_(attribute);
        if (inst != null) {
            inst.m_22120_(id);
            inst.m_22125_(new AttributeModifier(id, name, amount, op));
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();

        // Handle Attacker Affixes (Offensive)
        if (source.m_7639_() instanceof LivingEntity attacker) {
            attacker.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                if (cap.hasAffix("classbioarsenal:tag_cold")) {
                    int level = cap.getAffix("classbioarsenal:tag_cold").getLevel();
                    // The chance starts at 0.4 and grows 0.1 per level, so it reaches 1.0 at level
                    // 7. The duration starts at 40 ticks and grows 15 per level, and the amplifier
                    // becomes 1 from level 3 up.
                    double chance = 0.4 + (level - 1) * 0.1;
                    if (RANDOM.nextDouble() < chance) {
                        int duration = 40 + (level - 1) * 15;
                        int amplifier = level >= 3 ? 1 : 0;
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, amplifier));
                        spawnParticles(target, ParticleTypes.f_175821_, 8 + level * 2);
                    }
                }
                if (cap.hasAffix("classbioarsenal:tag_brutal")) {
                    int level = cap.getAffix("classbioarsenal:tag_brutal").getLevel();
                    float bonus = 0.2f + (level - 1) * 0.1f;
                    // The bonus is 0.2 at level 1 and 0.3 at level 2, so a hit of 10 becomes 13.
                    event.setAmount(event.getAmount() * (1.0f + bonus));
                    spawnParticles(target, ParticleTypes.f_123797_, 3 + level * 2);
                }
                if (cap.hasAffix("classbioarsenal:tag_greedy")) {
                    int level = cap.getAffix("classbioarsenal:tag_greedy").getLevel();
                    // The doubling ignores level; level only scales the self-damage. The
                    // self-damage is 5% of the attacker's maximum at level 1 and 7.5% at level 2,
                    // so an attacker with a maximum of 20 loses 1.0 and then 1.5.
                    event.setAmount(event.getAmount() * 2.0f);
                    float loss = attacker.m_21233_() * (0.05f + (level - 1) * 0.025f);
                    RecursionGuard.execute(() -> attacker.m_6469_(attacker.m_269291_().m_269425_(), loss));
                }
                if (cap.hasAffix("classbioarsenal:tag_vampire")) {
                    int level = cap.getAffix("classbioarsenal:tag_vampire").getLevel();
                    // The heal uses the amount after brutal and greedy have changed it, but before
                    // combo and guerrilla do. At level 1 it is 10% of that amount and at level 3
                    // it is 30%.
                    float heal = event.getAmount() * (0.1f + (level - 1) * 0.1f);
                    attacker.m_5634_(heal);
                    spawnParticles(attacker, ParticleTypes.f_123750_, 3);
                }
                if (cap.hasAffix("classbioarsenal:tag_lightburst")) {
                    int level = cap.getAffix("classbioarsenal:tag_lightburst").getLevel();
                    int blindDur = 60 + (level - 1) * 20;
                    int darkDur = 80 + (level - 1) * 20;
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blindDur, 0));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, darkDur, 0));
                    spawnParticles(target, ParticleTypes.f_123747_, 15);
                }
                if (cap.hasAffix("classbioarsenal:tag_frenzy")) {
                    int level = cap.getAffix("classbioarsenal:tag_frenzy").getLevel();
                    // The target's bounding box grows by 2.0 at level 1 and by 3.0 at level 3.
                    // Each other entity inside it, other than the attacker and the target, is hit
                    // for the current event amount, which does not include the combo and guerrilla
                    // bonuses applied later.
                    float range = 2.0f + (level - 1) * 0.5f;
                    AABB aabb = target.m_20191_().m_82400_(range);
                    List<LivingEntity> nearby = attacker.m_9236_().m_45976_(LivingEntity.class, aabb);
                    for (LivingEntity neighbor : nearby) {
                        if (neighbor != attacker && neighbor != target) {
                            RecursionGuard.execute(() -> neighbor.m_6469_(attacker.m_269291_().m_269333_(attacker), event.getAmount()));
                            spawnParticles(neighbor, ParticleTypes.f_123766_, 1);
                        }
                    }
                }
                if (cap.hasAffix("classbioarsenal:tag_disarm")) {
                    int level = cap.getAffix("classbioarsenal:tag_disarm").getLevel();
                    if (target instanceof Player player) {
                        if (!player.m_21205_().m_41619_()) {
                            // Each level adds a 1% chance, and the check only runs against a
                            // player with a non-empty main hand.
                            float chance = 0.01f * level;
                            if (RANDOM.nextFloat() < chance) {
                                // A copy of the held stack is dropped, and then the held stack's
                                // count is set to zero.
                                player.m_36176_(player.m_21205_().m_41777_(), true);
                                player.m_21205_().m_41764_(0);
                            }
                        }
                    }
                }
                if (cap.hasAffix("classbioarsenal:tag_combo")) {
                    int level = cap.getAffix("classbioarsenal:tag_combo").getLevel();
                    long now = attacker.m_9236_().m_46467_();
                    long lastHit = lastHitTimes.getOrDefault(attacker.m_20148_(), 0L);
                    Map<UUID, Integer> targetCombos = comboCounts.computeIfAbsent(attacker.m_20148_(), k -> new HashMap<>());
                    
                    int count = targetCombos.getOrDefault(target.m_20148_(), 0);
                    // If more than 40 time units have passed since the attacker's last combo hit
                    // on any target, the count restarts. The default last time of 0 usually resets
                    // the first hit.
                    if (now - lastHit > 40) count = 0; 
                    count++;
                    
                    targetCombos.put(target.m_20148_(), count);
                    lastHitTimes.put(attacker.m_20148_(), now);
                    
                    // Each hit adds 0.05 + 0.02 × level, up to a cap of 1 + 0.5 × level. At level
                    // 1 that is 0.07 per hit, capped at 1.5, and the cap is reached on the 22nd
                    // hit (22 × 0.07 = 1.54). The largest multiplier is therefore 2.5.
                    float bonus = Math.min(count * (0.05f + level * 0.02f), 1.0f + level * 0.5f);
                    event.setAmount(event.getAmount() * (1.0f + bonus));
                    spawnParticles(target, ParticleTypes.f_123766_, 1);
                }
                if (cap.hasAffix("classbioarsenal:tag_guerrilla")) {
                    int level = cap.getAffix("classbioarsenal:tag_guerrilla").getLevel();
                    double speed = attacker.m_20184_().m_165924_();
                    if (speed > 0.1) {
                        // The bonus is speed × (0.5 + 0.2 × level). For example, a speed of 0.3 at
                        // level 1 gives 0.21, so the amount is scaled by 1.21.
                        float bonus = (float) (speed * (0.5 + level * 0.2));
                        event.setAmount(event.getAmount() * (1.0f + bonus));
                        spawnParticles(attacker, ParticleTypes.f_123796_, 3);
                    }
                }
            });
        }

        // Handle Target Affixes (Defensive)
        target.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
            if (cap.hasAffix("classbioarsenal:tag_soul")) {
                // Damage passes only if it matches one of these types, comes directly from a
                // projectile, has the msgId "magic", or comes from a player whose main-hand weapon
                // carries SOUL_DAMAGE.
                boolean isAllowed = source.m_276093_(DamageTypes.f_268565_) ||
                                   source.m_276093_(DamageTypes.f_268515_) ||
                                   source.m_276093_(DamageTypes.f_268493_) ||
                                   source.m_7640_() instanceof Projectile ||
                                   source.m_276093_(DamageTypes.f_268631_) ||
                                   source.m_276093_(DamageTypes.f_268468_) ||
                                   source.m_276093_(DamageTypes.f_268546_);
                
                // Generic magic damage counts as soul damage
                if (source.m_19385_().equals("magic")) isAllowed = true;

                // Check if attacker (if player) uses a soul damage weapon
                if (source.m_7639_() instanceof Player player) {
                    ItemStack stack = player.m_21205_();
                    // load can yield null, for example when a stack has no stored stats, which the
                    // next line guards against.
                    WeaponStats stats = WeaponStats.load(stack.m_41783_());
                    if (stats != null && stats.affixes.stream().anyMatch(a -> "SOUL_DAMAGE".equals(a.affixId))) {
                        isAllowed = true;
                    }
                }

                // Cancelling and returning skips every later defensive affix for this hit.
                // Attacker effects that already ran, such as heals, self-damage and splash damage,
                // remain applied.
                if (!isAllowed && !source.m_19390_()) {
                    event.setCanceled(true);
                    spawnParticles(target, ParticleTypes.f_123746_, 10);
                    return;
                }
            }

            if (cap.hasAffix("classbioarsenal:tag_adapt")) {
                AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
                // Each hit raises base armor by 1 until the base reaches 100, and this handler
                // never lowers it.
                if (armor != null && armor.m_22115_() < 100) {
                    armor.m_22100_(armor.m_22115_() + 1.0);
                }
            }
            if (cap.hasAffix("classbioarsenal:tag_celestial")) {
                if (source.m_7639_() instanceof LivingEntity attacker) {
                    int level = cap.getAffix("classbioarsenal:tag_celestial").getLevel();
                    // The chance is 0.2 + 0.1 × (level − 1), and the effect lasts 40 + 10 × (level
                    // − 1) ticks.
                    if (RANDOM.nextDouble() < (0.2 + (level - 1) * 0.1)) {
                        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40 + (level - 1) * 10, 0));
                        spawnParticles(attacker, ParticleTypes.f_123797_, 30);
                        
                        // Damage and explosion run later on the server executor
                        if (target.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_7654_().execute(() -> {
                                if (attacker.m_6084_()) {
                                    // Both damage and the attacker's liveness are read when the
                                    // task runs. At level 2 the damage is 20% of the target's
                                    // maximum health, so a maximum of 50 gives 10. The explosion
                                    // is centred on the attacker with power 1 + 0.5 × level and
                                    // ExplosionInteraction.NONE.
                                    float boostedDamage = target.m_21233_() * (0.1f + level * 0.05f);
                                    RecursionGuard.execute(() -> attacker.m_6469_(target.m_269291_().m_269425_(), boostedDamage));
                                    serverLevel.m_254849_(target, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), 1.0f + level * 0.5f, Level.ExplosionInteraction.NONE);
                                }
                            });
                        }
                    }
                }
            }
            if (cap.hasAffix("classbioarsenal:tag_leader")) {
                int level = cap.getAffix("classbioarsenal:tag_leader").getLevel();
                // The count is kept per target, and summoning is allowed only while it is below
                // the affix level.
                int currentCount = summonCounts.getOrDefault(target.m_20148_(), 0);
                if (currentCount < level) {
                    if (target.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_7654_().execute(() -> {
                            try {
                                // The summon is a new entity of the target's own type.
                                Entity summoned = target.m_6095_().m_20615_(serverLevel);
                                if (summoned instanceof LivingEntity living) {
                                    // Place the summon near the target's position
                                    Vec3 pos = target.m_20182_().m_82520_((RANDOM.nextDouble() - 0.5) * 3, 0.5, (RANDOM.nextDouble() - 0.5) * 3);
                                    living.m_20219_(pos);
                                    living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(summonedData -> {
                                        // The summon's level is the target's level minus 1 minus a
                                        // roll from 0 to 2, floored at 1. A target at level 5
                                        // gives 2 to 4, and a target at level 2 gives 1.
                                        summonedData.setLevel(Math.max(1, cap.getLevel() - 1 - RANDOM.nextInt(3)));
                                    });
                                    serverLevel.m_7967_(living);
                                    summonCounts.put(target.m_20148_(), currentCount + 1);
                                    spawnParticles(living, ParticleTypes.f_123767_, 20);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
            if (cap.hasAffix("classbioarsenal:tag_teleport")) {
                if (source.m_7639_() != null) {
                    // Both fractions are health divided by maximum health, as read during this
                    // event.
                    float hpPerc = target.m_21223_() / target.m_21233_();
                    float lastHp = lastHealthPercentages.getOrDefault(target.m_20148_(), 1.0f);
                    // A drop of at least 0.1 since the last record triggers the teleport; for
                    // example, going from 1.0 to 0.85 teleports and records 0.85. Smaller drops
                    // still lower the record, and rises are never stored.
                    if (lastHp - hpPerc >= 0.1f) {
                        Entity attacker = source.m_7639_();
                        Vec3 pos = attacker.m_20182_().m_82520_((RANDOM.nextDouble() - 0.5) * 2, 0.5, (RANDOM.nextDouble() - 0.5) * 2);
                        // The target is moved to within ±1 block of the attacker horizontally and
                        // 0.5 above it.
                        target.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                        spawnParticles(target, ParticleTypes.f_123760_, 20);
                        lastHealthPercentages.put(target.m_20148_(), hpPerc);
                    } else if (hpPerc < lastHp) {
                        lastHealthPercentages.put(target.m_20148_(), hpPerc);
                    }
                }
            }
            // This fires once per entity because of the flag, and only below 5% of maximum health;
            // with a maximum of 40 that means below 2.0.
            if (cap.hasAffix("classbioarsenal:tag_desperate") && !cap.isDesperateTriggered() && target.m_21223_() < target.m_21233_() * 0.05f) {
                cap.setDesperateTriggered(true);
                int level = cap.getAffix("classbioarsenal:tag_desperate").getLevel();
                // Only swift and unmatched take effect at once, through applyAttributeModifiers.
                // The other added affixes act on later hurt, death or tick events.
                cap.addAffix("classbioarsenal:tag_soul", level);
                cap.addAffix("classbioarsenal:tag_unmatched", level);
                cap.addAffix("classbioarsenal:tag_explosive", level);
                cap.addAffix("classbioarsenal:tag_swift", level);
                cap.addAffix("classbioarsenal:tag_celestial", level);
                cap.addAffix("classbioarsenal:tag_vampire", level);
                cap.addAffix("classbioarsenal:tag_afterglow", 1);
                applyAttributeModifiers(target, cap);
                spawnParticles(target, ParticleTypes.f_123767_, 50);
            }
        });
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // Clean up per-entity tracking for every entity that dies
        summonCounts.remove(entity.m_20148_());
        lastHealthPercentages.remove(entity.m_20148_());
        comboCounts.remove(entity.m_20148_());
        // The dying entity is also removed as a target from every attacker's combo map.
        comboCounts.values().forEach(targets -> targets.remove(entity.m_20148_()));
        lastHitTimes.remove(entity.m_20148_());

        // Player deaths return here, so they get no death affixes and also never count toward a
        // killer's apotheosis kills.
        if (entity instanceof Player) return;

        entity.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
            if (cap.hasAffix("classbioarsenal:tag_resurrect")) {
                int level = cap.getAffix("classbioarsenal:tag_resurrect").getLevel();
                // The chance is 0.2 + 0.1 × (level − 1). Health is restored to maximum × (0.4 +
                // 0.05 × (level − 1)), so level 3 with a maximum of 20 gives 10. The first
                // effect's amplifier is min(2, level / 2) using integer division, so it is 0 at
                // level 1 and 2 at level 5.
                if (RANDOM.nextDouble() < (0.2 + (level - 1) * 0.1)) {
                    event.setCanceled(true);
                    entity.m_21153_(entity.m_21233_() * (0.4f + (level - 1) * 0.05f));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60 + (level - 1) * 20, Math.min(2, level / 2)));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40 + (level - 1) * 15, level >= 4 ? 1 : 0));
                    spawnParticles(entity, ParticleTypes.f_123767_, 20 + level * 5);
                }
            }
            if (cap.hasAffix("classbioarsenal:tag_explosive")) {
                int level = cap.getAffix("classbioarsenal:tag_explosive").getLevel();
                // The power is 2.0 at level 1 and 3.0 at level 3, and the explosion runs later at
                // the entity's position.
                float power = 2.0f + (level - 1) * 0.5f;

                if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_7654_().execute(() -> {
                        serverLevel.m_254849_(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), power, Level.ExplosionInteraction.MOB);
                        spawnParticles(entity, ParticleTypes.f_123813_, 10);
                    });
                }
            }
        });

        if (event.getSource().m_7639_() instanceof LivingEntity killer) {
            killer.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                if (cap.hasAffix("classbioarsenal:tag_apotheosis")) {
                    cap.setApotheosisKillCount(cap.getApotheosisKillCount() + 1);
                    // Every 5 kills raise the apotheosis level by one, reset the counter and add 5
                    // to both the stored bonus and base maximum health, then heal 5.
                    if (cap.getApotheosisKillCount() >= 5) {
                        cap.setApotheosisLevel(cap.getApotheosisLevel() + 1);
                        cap.setApotheosisKillCount(0);
                        cap.setBonusHealth(cap.getBonusHealth() + 5.0f);
                        
                        AttributeInstance hp = killer.m_21051_(Attributes.f_22276_);
                        if (hp != null) {
                            hp.m_22100_(hp.m_22115_() + 5.0);
                            killer.m_5634_(5.0f);
                        }
                    }
                }
            });
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // The body runs only when the entity's counter is a multiple of 20.
        if (entity.f_19797_ % 20 != 0) return;

        entity.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
            if (cap.hasAffix("classbioarsenal:tag_cold")) {
                int level = cap.getAffix("classbioarsenal:tag_cold").getLevel();
                // The range is 3.0 at level 1 and 4.0 at level 3. Each neighbour rolls its own
                // chance of 0.15 + 0.05 × (level − 1).
                double range = 3.0 + (level - 1) / 2.0;
                List<LivingEntity> nearby = entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(range));
                for (LivingEntity neighbor : nearby) {
                    if (neighbor != entity && RANDOM.nextDouble() < (0.15 + (level - 1) * 0.05)) {
                        neighbor.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30 + (level - 1) * 10, 0));
                    }
                }
            }

            // Below 10% of maximum health, every other entity within 3 + level takes 1 + level
            // damage on each pulse.
            if (cap.hasAffix("classbioarsenal:tag_domain") && entity.m_21223_() < entity.m_21233_() * 0.1f) {
                int level = cap.getAffix("classbioarsenal:tag_domain").getLevel();
                List<LivingEntity> nearby = entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(3 + level));
                for (LivingEntity neighbor : nearby) {
                    if (neighbor != entity) {
                        RecursionGuard.execute(() -> neighbor.m_6469_(entity.m_269291_().m_269425_(), 1.0f + level));
                    }
                }
                spawnParticles(entity, ParticleTypes.f_123799_, 10);
            }
        });
    }

    /**
     * Sends one particle per iteration at a random offset: within half the entity's width on x and
     * z, and between 0 and its height on y. Nothing is sent outside a ServerLevel.
     */
    private static void spawnParticles(Entity entity, ParticleOptions particle, int count) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            for (int j = 0; j < count; j++) {
                double xOffset = (RANDOM.nextDouble() - 0.5) * entity.m_20205_();
                double yOffset = RANDOM.nextDouble() * entity.m_20206_();
                double zOffset = (RANDOM.nextDouble() - 0.5) * entity.m_20205_();
                serverLevel.m_8767_(particle, entity.m_20185_() + xOffset, entity.m_20186_() + yOffset, entity.m_20189_() + zOffset, 1, 0, 0, 0, 0.1);
            }
        }
    }
}
