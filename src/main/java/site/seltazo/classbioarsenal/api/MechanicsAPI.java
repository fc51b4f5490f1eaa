/*
 * Static helpers that let other code read and change per-entity mechanics data and the shared
 * mechanics configuration. Entity methods fetch the EntityData capability and return neutral
 * results (null, 0, false or an empty map) when the entity or its capability is absent.
 * Configuration methods work directly on the static LEVEL_CONFIG, AFFIX_CONFIG, ENTITY_CONFIG and
 * EXTRA_DROPS fields of EntitySystemManager. Setters create any missing container object first, so
 * they work even when no configuration is loaded yet. Getters that return single config objects
 * hand back the stored instances, so changing those objects changes the live configuration.
 */
package site.seltazo.classbioarsenal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;
import site.seltazo.classbioarsenal.mechanics.entity.AffixInstance;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;
import site.seltazo.classbioarsenal.mechanics.entity.EntityDataProvider;
import site.seltazo.classbioarsenal.mechanics.event.EntityEventHandler;

/**
 * 生物机制 API
 * 提供外部模组访问和修改生物数据、词条、掉落物及等级设置的接口
 */
public final class MechanicsAPI {
    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private MechanicsAPI() {
    }
    
    // ==================== 生物资料相关 ====================
    
    /**
     * 获取生物的注册名
     * @param entity 生物实体
     * @return 注册名，如果不存在则返回null
     */
    @Nullable
    public static String getEntityId(@Nullable LivingEntity entity) {
        if (entity == null) return null;
        // The registry key is looked up from m_6095_() on the entity; an unregistered result gives
        // a null key, which becomes a null return instead of a string.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null ? id.toString() : null;
    }

    /**
     * 获取生物的EntityData
     * @param entity 生物实体
     * @return EntityData，如果不存在则返回null
     */
    @Nullable
    public static EntityData getEntityData(@Nullable LivingEntity entity) {
        if (entity == null) return null;
        // An entity that never received the capability yields an empty optional, which orElse
        // turns into null; every entity-level method below relies on this null.
        return entity.getCapability(EntityDataProvider.ENTITY_DATA).orElse(null);
    }
    
    /**
     * 检查生物是否有EntityData
     * @param entity 生物实体
     * @return 是否存在
     */
    public static boolean hasEntityData(@Nullable LivingEntity entity) {
        return getEntityData(entity) != null;
    }
    
    /**
     * 获取生物等级
     * @param entity 生物实体
     * @return 等级，如果没有EntityData则返回0
     */
    public static int getEntityLevel(@Nullable LivingEntity entity) {
        EntityData data = getEntityData(entity);
        return data != null ? data.getLevel() : 0;
    }
    
    /**
     * 设置生物等级
     * @param entity 生物实体
     * @param level 新等级
     * @param refreshAttributes 是否立即应用属性
     */
    public static void setEntityLevel(@Nullable LivingEntity entity, int level, boolean refreshAttributes) {
        if (entity == null) return;
        EntityData data = getEntityData(entity);
        if (data == null) return;
        // Negative levels are clamped, so a request for -5 stores 0; there is no upper bound here.
        data.setLevel(Math.max(0, level));
        if (refreshAttributes) {
            // Without this flag only the stored level changes, and the entity's attributes keep
            // their old values until applyAttributes runs for it again.
            EntityEventHandler.applyAttributes(entity, data);
        }
    }
    
    /**
     * 获取生物所有词条ID和等级
     * @param entity 生物实体
     * @return 词条ID到等级的映射（不可变）
     */
    public static Map<String, Integer> getEntityAffixLevels(@Nullable LivingEntity entity) {
        EntityData data = getEntityData(entity);
        if (data == null) return Collections.emptyMap();
        // LinkedHashMap keeps the iteration order of the affix map, and the copy means later affix
        // changes on the entity do not show up in the returned map.
        Map<String, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<String, AffixInstance> e : data.getAffixes().entrySet()) {
            // Null keys or null instances are skipped so that getLevel is never called on null.
            if (e.getKey() == null || e.getValue() == null) continue;
            result.put(e.getKey(), e.getValue().getLevel());
        }
        return Collections.unmodifiableMap(result);
    }
    
    /**
     * 检查生物是否有指定词条
     * @param entity 生物实体
     * @param affixId 词条ID
     * @return 是否有该词条
     */
    public static boolean hasEntityAffix(@Nullable LivingEntity entity, String affixId) {
        if (affixId == null || affixId.isEmpty()) return false;
        EntityData data = getEntityData(entity);
        return data != null && data.hasAffix(affixId);
    }
    
    /**
     * 获取生物指定词条的等级
     * @param entity 生物实体
     * @param affixId 词条ID
     * @return 词条等级，如果没有该词条或没有EntityData则返回0
     */
    public static int getEntityAffixLevel(@Nullable LivingEntity entity, String affixId) {
        if (affixId == null || affixId.isEmpty()) return 0;
        EntityData data = getEntityData(entity);
        if (data == null) return 0;
        AffixInstance inst = data.getAffix(affixId);
        return inst != null ? inst.getLevel() : 0;
    }
    
    /**
     * 赋予或更改生物词条等级
     * @param entity 生物实体
     * @param affixId 词条ID
     * @param level 词条等级
     */
    public static void addOrSetEntityAffix(@Nullable LivingEntity entity, String affixId, int level) {
        // Levels of zero or below are ignored rather than stored, so this method cannot remove an
        // affix; removeEntityAffix does that.
        if (affixId == null || affixId.isEmpty() || level <= 0) return;
        EntityData data = getEntityData(entity);
        if (data == null) return;
        data.addAffix(affixId, level);
    }

    /**
     * 清除生物指定词条
     * @param entity 生物实体
     * @param affixId 词条ID
     */
    public static void removeEntityAffix(@Nullable LivingEntity entity, String affixId) {
        if (affixId == null || affixId.isEmpty()) return;
        EntityData data = getEntityData(entity);
        if (data == null) return;
        data.removeAffix(affixId);
    }
    
    // ==================== 等级设置相关 ====================
    
    /**
     * 获取维度等级规则
     * @param dimensionId 维度ID（如 "minecraft:overworld"）
     * @return 维度规则，如果不存在则返回null
     */
    @Nullable
    public static EntityConfig.DimensionRule getLevelRule(String dimensionId) {
        if (dimensionId == null || dimensionId.isEmpty()) return null;
        if (EntitySystemManager.LEVEL_CONFIG == null || EntitySystemManager.LEVEL_CONFIG.dimensions == null) return null;
        // The stored rule object itself is returned, so changing its fields changes the live level
        // configuration.
        return EntitySystemManager.LEVEL_CONFIG.dimensions.get(dimensionId);
    }
    
    /**
     * 设置维度等级规则
     * @param dimensionId 维度ID（如 "minecraft:overworld"）
     * @param baseLevel 基础等级
     * @param levelMultiplier 等级乘数
     * @param distanceThreshold 距离阈值
     */
    public static void setLevelRule(String dimensionId, int baseLevel, double levelMultiplier, int distanceThreshold) {
        if (dimensionId == null || dimensionId.isEmpty()) return;
        if (EntitySystemManager.LEVEL_CONFIG == null) EntitySystemManager.LEVEL_CONFIG = new EntityConfig.LevelConfig();
        if (EntitySystemManager.LEVEL_CONFIG.dimensions == null) EntitySystemManager.LEVEL_CONFIG.dimensions = new HashMap<>();
        // Each call builds a fresh rule and replaces any rule already stored for that dimension,
        // so all three values must be supplied together.
        EntityConfig.DimensionRule rule = new EntityConfig.DimensionRule();
        rule.base_level = baseLevel;
        rule.level_multiplier = levelMultiplier;
        rule.distance_threshold = distanceThreshold;
        EntitySystemManager.LEVEL_CONFIG.dimensions.put(dimensionId, rule);
    }
    
    // ==================== 全局词条设置相关 ====================
    
    /**
     * 获取所有词条定义
     * @return 词条ID到词条定义的映射（不可变）
     */
    public static Map<String, EntityConfig.AffixDefinition> getAllEntityAffixDefinitions() {
        if (EntitySystemManager.AFFIX_CONFIG == null || EntitySystemManager.AFFIX_CONFIG.affixes == null) return Collections.emptyMap();
        // The wrapper is a read-only view over the live map, not a copy, so affixes registered
        // later appear in a map that was returned earlier.
        return Collections.unmodifiableMap(EntitySystemManager.AFFIX_CONFIG.affixes);
    }
    
    /**
     * 获取指定词条定义
     * @param affixId 词条ID
     * @return 词条定义，如果不存在则返回null
     */
    @Nullable
    public static EntityConfig.AffixDefinition getEntityAffixDefinition(String affixId) {
        if (affixId == null || affixId.isEmpty()) return null;
        if (EntitySystemManager.AFFIX_CONFIG == null || EntitySystemManager.AFFIX_CONFIG.affixes == null) return null;
        return EntitySystemManager.AFFIX_CONFIG.affixes.get(affixId);
    }
    
    /**
     * 注册词条定义
     * @param id 词条ID
     * @param def 词条定义
     * @return 若因ID已存在而未注册则为false
     */
    public static boolean registerEntityAffix(String id, EntityConfig.AffixDefinition def) {
        if (id == null || id.isEmpty() || def == null) return false;
        if (EntitySystemManager.AFFIX_CONFIG == null) EntitySystemManager.AFFIX_CONFIG = new EntityConfig.AffixSettings();
        if (EntitySystemManager.AFFIX_CONFIG.affixes == null) EntitySystemManager.AFFIX_CONFIG.affixes = new HashMap<>();
        // An existing id is never overwritten; the method returns false both for this case and for
        // a null or empty id or a null definition.
        if (EntitySystemManager.AFFIX_CONFIG.affixes.containsKey(id)) return false;
        EntitySystemManager.AFFIX_CONFIG.affixes.put(id, def);
        return true;
    }
    
    /**
     * Builds an AffixDefinition from loose values and registers it through the definition-based
     * overload, so the same duplicate and empty-id rules apply.
     */
    public static boolean registerEntityAffix(String id, int minLevel, double baseChance, double growthPerLevel, int maxLevel,
                                              @Nullable Map<String, Object> params, @Nullable List<String> conflicts) {
        if (id == null || id.isEmpty()) return false;
        EntityConfig.AffixDefinition def = new EntityConfig.AffixDefinition();
        def.min_level = minLevel;
        def.base_chance = baseChance;
        def.growth_per_level = growthPerLevel;
        def.max_level = maxLevel;
        if (params != null && !params.isEmpty()) {
            // params and conflicts are copied, so the caller's collections can change later
            // without touching the registered definition; null or empty inputs leave those fields
            // as the new definition holds them.
            def.params = new HashMap<>(params);
        }
        if (conflicts != null && !conflicts.isEmpty()) {
            def.conflicts = new ArrayList<>(conflicts);
        }
        return registerEntityAffix(id, def);
    }
    
    /**
     * Returns the stored settings object itself, or null when either the affix config or its
     * global settings are missing.
     */
    @Nullable
    public static EntityConfig.GlobalAffixSettings getGlobalAffixSettings() {
        if (EntitySystemManager.AFFIX_CONFIG == null) return null;
        return EntitySystemManager.AFFIX_CONFIG.global_settings;
    }
    
    /**
     * Passing null clears the global settings; later reads then return null, and
     * getGlobalMaxAffixes returns 0.
     */
    public static void setGlobalAffixSettings(@Nullable EntityConfig.GlobalAffixSettings settings) {
        if (EntitySystemManager.AFFIX_CONFIG == null) EntitySystemManager.AFFIX_CONFIG = new EntityConfig.AffixSettings();
        EntitySystemManager.AFFIX_CONFIG.global_settings = settings;
    }
    
    /**
     * Reports 0 when no global settings exist, which a caller cannot tell apart from a configured
     * maximum of 0.
     */
    public static int getGlobalMaxAffixes() {
        EntityConfig.GlobalAffixSettings gs = getGlobalAffixSettings();
        return gs != null ? gs.global_max_affixes : 0;
    }
    
    public static void setGlobalMaxAffixes(int max) {
        if (EntitySystemManager.AFFIX_CONFIG == null) EntitySystemManager.AFFIX_CONFIG = new EntityConfig.AffixSettings();
        // Global settings are created on demand so the maximum can be set before any affix
        // configuration has loaded.
        if (EntitySystemManager.AFFIX_CONFIG.global_settings == null) EntitySystemManager.AFFIX_CONFIG.global_settings = new EntityConfig.GlobalAffixSettings();
        EntitySystemManager.AFFIX_CONFIG.global_settings.global_max_affixes = max;
    }
    
    public static Map<String, Integer> getAffixCountByLevel() {
        EntityConfig.GlobalAffixSettings gs = getGlobalAffixSettings();
        if (gs == null || gs.count_by_level == null || gs.count_by_level.isEmpty()) return Collections.emptyMap();
        // The map is copied before wrapping, so the result is a snapshot that later calls to
        // setAffixCountByLevel do not change.
        return Collections.unmodifiableMap(new HashMap<>(gs.count_by_level));
    }
    
    public static void setAffixCountByLevel(@Nullable Map<String, Integer> counts) {
        if (EntitySystemManager.AFFIX_CONFIG == null) EntitySystemManager.AFFIX_CONFIG = new EntityConfig.AffixSettings();
        // A null or empty map clears the per-level counts by setting them to null; it does not
        // create global settings when none exist.
        if (counts == null || counts.isEmpty()) {
            if (EntitySystemManager.AFFIX_CONFIG.global_settings != null) {
                EntitySystemManager.AFFIX_CONFIG.global_settings.count_by_level = null;
            }
            return;
        }
        if (EntitySystemManager.AFFIX_CONFIG.global_settings == null) {
            EntitySystemManager.AFFIX_CONFIG.global_settings = new EntityConfig.GlobalAffixSettings();
        }
        // The caller's map is copied, so later changes to it do not affect the stored counts.
        EntitySystemManager.AFFIX_CONFIG.global_settings.count_by_level = new HashMap<>(counts);
    }
    
    // ==================== 生物设置相关 ====================
    
    /**
     * 获取生物配置
     * @param entityId 生物注册名
     * @return 生物配置，如果不存在则返回null
     */
    @Nullable
    public static EntityConfig.MobConfig getMobConfig(String entityId) {
        if (entityId == null || entityId.isEmpty()) return null;
        if (EntitySystemManager.ENTITY_CONFIG == null || EntitySystemManager.ENTITY_CONFIG.mobs == null) return null;
        return EntitySystemManager.ENTITY_CONFIG.mobs.get(entityId);
    }
    
    /**
     * 设置生物配置
     * @param entityId 生物注册名
     * @param config 生物配置
     */
    public static void setMobConfig(String entityId, EntityConfig.MobConfig config) {
        if (entityId == null || entityId.isEmpty() || config == null) return;
        // The entity settings and mob map are created on demand; an existing config for the same
        // id is replaced.
        if (EntitySystemManager.ENTITY_CONFIG == null) EntitySystemManager.ENTITY_CONFIG = new EntityConfig.EntitySettings();
        if (EntitySystemManager.ENTITY_CONFIG.mobs == null) EntitySystemManager.ENTITY_CONFIG.mobs = new HashMap<>();
        EntitySystemManager.ENTITY_CONFIG.mobs.put(entityId, config);
    }
    
    // ==================== 额外掉落物设置相关 ====================
    
    /**
     * 获取生物的额外掉落物规则
     * @param entityId 生物注册名
     * @return 掉落物规则列表（不可变）
     */
    public static List<EntityConfig.ExtraDropRule> getExtraDropRules(String entityId) {
        // List.of() gives an empty immutable list for a missing id without touching either rule
        // source.
        if (entityId == null || entityId.isEmpty()) return List.of();
        List<EntityConfig.ExtraDropRule> result = new ArrayList<>();
        EntityConfig.MobConfig mobCfg = getMobConfig(entityId);
        // Inline rules from the mob config come first in the result and rules from EXTRA_DROPS
        // follow, so a mob with two inline rules and one external rule yields a list of three in
        // that order.
        if (mobCfg != null && mobCfg.extra_drops != null) result.addAll(mobCfg.extra_drops);
        List<EntityConfig.ExtraDropRule> external = EntitySystemManager.EXTRA_DROPS.get(entityId);
        if (external != null) result.addAll(external);
        // The list is a fresh copy, but the rule objects are the stored ones, so editing a
        // returned rule changes the configuration.
        return Collections.unmodifiableList(result);
    }
    
    /**
     * 添加额外掉落物规则
     * @param entityId 生物注册名
     * @param rule 掉落物规则
     * @param asInline 是否作为内联规则添加到生物配置
     */
    public static void addExtraDropRule(String entityId, EntityConfig.ExtraDropRule rule, boolean asInline) {
        if (entityId == null || entityId.isEmpty() || rule == null) return;
        if (asInline) {
            if (EntitySystemManager.ENTITY_CONFIG == null) EntitySystemManager.ENTITY_CONFIG = new EntityConfig.EntitySettings();
            if (EntitySystemManager.ENTITY_CONFIG.mobs == null) EntitySystemManager.ENTITY_CONFIG.mobs = new HashMap<>();
            // When asInline is set and the mob has no config, an empty MobConfig is created and
            // stored to hold the rule, and that config then also shows up through getMobConfig.
            EntityConfig.MobConfig mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(entityId);
            if (mobCfg == null) {
                mobCfg = new EntityConfig.MobConfig();
                EntitySystemManager.ENTITY_CONFIG.mobs.put(entityId, mobCfg);
            }
            if (mobCfg.extra_drops == null) mobCfg.extra_drops = new ArrayList<>();
            mobCfg.extra_drops.add(rule);
        } else {
            // Non-inline rules go into the separate EXTRA_DROPS map, with a list created the first
            // time an entity id is seen; duplicates are appended, not merged.
            EntitySystemManager.EXTRA_DROPS.computeIfAbsent(entityId, k -> new ArrayList<>()).add(rule);
        }
    }
    
    // ==================== 工具方法 ====================
    
    /**
     * 重载生物系统配置
     * @param server 服务器实例
     */
    public static void reloadEntitySystemConfigs(MinecraftServer server) {
        if (server == null) return;
        // A null server makes this a no-op; otherwise EntitySystemManager.reload receives the
        // value returned by m_177941_().
        EntitySystemManager.reload(server.m_177941_());
    }
}
