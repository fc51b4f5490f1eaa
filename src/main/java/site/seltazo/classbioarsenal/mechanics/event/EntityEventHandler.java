/*
 * Gives every non-player living entity a level-and-affix capability and drives it through joining,
 * tracking, ticking, death and leaving. On join, an entity whose stored level is still 0 gets a
 * level from its dimension rule, affixes from AffixHelper and scaled attributes. It is then synced
 * to tracking players and, when its mob config asks for one and its level is high enough, given a
 * boss bar. Tracking start and stop send state to, or detach, a single player; the tick handler
 * updates the bar, and death or leaving removes it. All handlers that touch the capability first
 * return when the level's f_46443_ flag is set.
 */
package site.seltazo.classbioarsenal.mechanics.event;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;
import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;
import site.seltazo.classbioarsenal.network.packet.SyncEntityApotheosisPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityLevelPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityTagsPacket;

@Mod.EventBusSubscriber(modid = "classbioarsenal")
public class EntityEventHandler {

    /**
     * One fixed UUID serves the health, damage and armor modifiers. Each of these sits on its own
     * attribute instance, and modifyAttribute passes the UUID to m_22120_ before adding the new
     * modifier under the same id.
     */
    private static final UUID LEVEL_MODIFIER_UUID = UUID.fromString("c0d3b10a-c0d3-b10a-c0d3-b10a00000001");

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> event) {
        // Players are excluded here, so each getCapability lookup below finds nothing on a player
        // and its ifPresent body is skipped.
        if (event.getObject() instanceof LivingEntity && !(event.getObject() instanceof Player)) {
            event.addCapability(ResourceLocation.fromNamespaceAndPath("classbioarsenal", "entity_data"),
                    new EntityDataProvider());
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_)
            return;

        if (event.getEntity() instanceof LivingEntity living && !(event.getEntity() instanceof Player)) {
            String id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_()).toString();

            // Excluded ids, and mobs whose config is disabled, get no level, affixes, sync or boss
            // bar from this handler.
            if (EntitySystemManager.ENTITY_CONFIG.excluded_mobs != null
                    && EntitySystemManager.ENTITY_CONFIG.excluded_mobs.contains(id))
                return;

            if (EntitySystemManager.ENTITY_CONFIG.mobs != null && EntitySystemManager.ENTITY_CONFIG.mobs.containsKey(id)) {
                EntityConfig.MobConfig mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(id);
                if (!mobCfg.enabled)
                    return;
            }

            living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                // A level of 0 marks data that has not been generated yet. The order matters:
                // generateAffixes is given the new level, and applyAttributes reads it back
                // through cap.getLevel(). An entity that already holds a non-zero level skips
                // straight to syncing.
                if (cap.getLevel() == 0) {
                    int level = calculateLevel(living);
                    cap.setLevel(level);
                    AffixHelper.generateAffixes(living, cap, level);
                    applyAttributes(living, cap);
                }

                if (!event.getLevel().f_46443_) {
                    // Syncing and the boss bar check run on every join, not only the first, so
                    // trackers get the current level and tags each time.
                    syncEntity(living, cap);
                    checkAndInitBossBar(living, cap);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_)
            return;

        if (event.getEntity() instanceof LivingEntity living) {
            // Runs for any living entity carrying the capability, including ones the join checks
            // skipped.
            living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(EntityData::removeBossBar);
        }
    }

    /**
     * Creates a bar only for a mob with a config entry whose boss_bar is present and enabled and
     * whose min_level the entity reaches. For example, min_level 10 with level 9 gives no bar.
     */
    private static void checkAndInitBossBar(LivingEntity living, EntityData cap) {
        String id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_()).toString();
        if (EntitySystemManager.ENTITY_CONFIG.mobs != null && EntitySystemManager.ENTITY_CONFIG.mobs.containsKey(id)) {
            EntityConfig.MobConfig mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(id);
            if (mobCfg.boss_bar != null && mobCfg.boss_bar.enabled) {
                if (cap.getLevel() >= mobCfg.boss_bar.min_level) {
                    cap.initBossBar(living, mobCfg.boss_bar);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Sends the level, the saveNBT tags and the apotheosis values to just this player, because
        // syncEntity reaches only the players tracking at join time. The player is also passed to
        // the boss event's m_6543_.
        if (event.getTarget() instanceof LivingEntity living) {
            living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                if (event.getEntity() instanceof ServerPlayer player) {
                    Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                            new SyncEntityLevelPacket(living.m_19879_(), cap.getLevel()));
                    Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                            new SyncEntityTagsPacket(living.m_19879_(), cap.saveNBT()));
                    Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                            new SyncEntityApotheosisPacket(living.m_19879_(), cap.getApotheosisKillCount(),
                                    cap.getApotheosisLevel(),
                                    cap.getBonusHealth(), cap.getBonusDamage(), cap.getBonusArmor()));

                    if (cap.getBossEvent() != null) {
                        cap.getBossEvent().m_6543_(player);
                    }
                }
            });
        }
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        // Mirrors onStartTracking by passing the leaving player to m_6539_ on the boss event.
        if (event.getTarget() instanceof LivingEntity living) {
            living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
                if (event.getEntity() instanceof ServerPlayer player) {
                    if (cap.getBossEvent() != null) {
                        cap.getBossEvent().m_6539_(player);
                    }
                }
            });
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Fires for every living entity each tick; the per-tick work is limited to entities that
        // currently hold a boss event.
        if (living.m_9236_().f_46443_)
            return;

        living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(cap -> {
            if (cap.getBossEvent() != null) {
                cap.updateBossBar(living);
            }
        });
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_)
            return;

        // Removal runs on death as well as on leaving, so a bar is cleared by whichever event
        // comes first.
        living.getCapability(EntityDataProvider.ENTITY_DATA).ifPresent(EntityData::removeBossBar);
    }

    private static void syncEntity(LivingEntity entity, EntityData cap) {
        // Sends only the level and tag data, to TRACKING_ENTITY players; apotheosis values reach a
        // player only through onStartTracking.
        Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new SyncEntityLevelPacket(entity.m_19879_(), cap.getLevel()));
        Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new SyncEntityTagsPacket(entity.m_19879_(), cap.saveNBT()));
    }

    /**
     * dist is the square root of m_20275_ on the three values from m_6106_(). The rule is looked
     * up by dimension id, then "default"; with neither, the level is 1 + dist/64 truncated, so
     * dist 200 gives 1 + 3 = 4. With base_level 1, distance_threshold 64 and level_multiplier 1.5,
     * dist 200 gives 1 + (int)(3.125 × 1.5) = 5. The result is then clamped to the mob's min_level
     * and max_level.
     */
    private static int calculateLevel(LivingEntity entity) {
        if (entity.m_9236_() == null)
            return 1;

        String dim = entity.m_9236_().m_46472_().m_135782_().toString();
        EntityConfig.DimensionRule rule = EntitySystemManager.LEVEL_CONFIG.dimensions.get(dim);

        if (rule == null) {
            rule = EntitySystemManager.LEVEL_CONFIG.dimensions.get("default");
        }

        int calculatedLevel;

        if (rule == null) {
            calculatedLevel = 1 + (int) (Math.sqrt(entity.m_20275_(
                    entity.m_9236_().m_6106_().m_6789_(),
                    entity.m_9236_().m_6106_().m_6527_(),
                    entity.m_9236_().m_6106_().m_6526_())) / 64.0);
        } else {
            double dist = Math.sqrt(entity.m_20275_(
                    entity.m_9236_().m_6106_().m_6789_(),
                    entity.m_9236_().m_6106_().m_6527_(),
                    entity.m_9236_().m_6106_().m_6526_()));

            // A non-positive threshold is replaced by 64 and written back into the shared rule
            // object, which also keeps the division below from using zero.
            if (rule.distance_threshold <= 0)
                rule.distance_threshold = 64;

            calculatedLevel = rule.base_level + (int) ((dist / rule.distance_threshold) * rule.level_multiplier);
        }

        String entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        if (EntitySystemManager.ENTITY_CONFIG.mobs != null && EntitySystemManager.ENTITY_CONFIG.mobs.containsKey(entityId)) {
            EntityConfig.MobConfig mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(entityId);
            // min_level is applied before max_level, so when a config sets min above max, max
            // wins. A null bound is skipped.
            if (mobCfg.min_level != null && calculatedLevel < mobCfg.min_level) {
                calculatedLevel = mobCfg.min_level;
            }
            if (mobCfg.max_level != null && calculatedLevel > mobCfg.max_level) {
                calculatedLevel = mobCfg.max_level;
            }
        }

        return calculatedLevel;
    }

    /**
     * Level 1 or below adds no modifiers. Each factor counts per level above 1 and is applied as
     * MULTIPLY_BASE: with the default 0.10 health factor, a level-11 mob gets a modifier of 1.0,
     * adding one times the base value. A config entry replaces all three defaults at once.
     */
    public static void applyAttributes(LivingEntity entity, EntityData cap) {
        if (cap.getLevel() <= 1)
            return;

        double healthPerLevel = 0.10;
        double damagePerLevel = 0.05;
        double armorPerLevel = 0.05;

        String id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        if (EntitySystemManager.ENTITY_CONFIG.mobs != null && EntitySystemManager.ENTITY_CONFIG.mobs.containsKey(id)) {
            EntityConfig.MobConfig mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(id);
            healthPerLevel = mobCfg.health_multiplier;
            damagePerLevel = mobCfg.damage_multiplier;
            armorPerLevel = mobCfg.armor_multiplier;
        }

        double healthMult = healthPerLevel * (cap.getLevel() - 1);
        double damageMult = damagePerLevel * (cap.getLevel() - 1);
        double armorMult = armorPerLevel * (cap.getLevel() - 1);

        modifyAttribute(entity, Attributes.f_22276_, "Entity Level Health", healthMult);
        modifyAttribute(entity, Attributes.f_22281_, "Entity Level Damage", damageMult);
        modifyAttribute(entity, Attributes.f_22284_, "Entity Level Armor", armorMult);

        // Placed after all three modifiers, so m_21233_() is read with them in place.
        entity.m_21153_(entity.m_21233_());
    }

    private static void modifyAttribute(LivingEntity entity, Attribute attr,
                                        String name, double value) {
        // An attribute for which m_21051_ returns null is skipped, so the entity gets no modifier
        // for it.
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst != null) {
            // The same UUID goes to m_22120_ and to the new modifier, so each call works on a
            // single level modifier id per attribute.
            inst.m_22120_(LEVEL_MODIFIER_UUID);
            inst.m_22125_(new AttributeModifier(
                    LEVEL_MODIFIER_UUID,
                    name,
                    value,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }
}
