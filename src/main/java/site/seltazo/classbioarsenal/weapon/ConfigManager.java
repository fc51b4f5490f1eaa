/*
 * Loads the weapon and armor JSON configs into public static fields by merging every copy of each
 * file found on the classpath under data/classbioarsenal/<folder>/ with an optional copy from an
 * external data pack directory. loadConfigs calls loadMergedConfig once per file, and that method
 * folds each copy into a running result through mergeConfigs, which picks an id-keyed, list-union
 * or replace strategy by type. Affix entries registered at runtime are held in two static lists
 * and re-added after each load, so they survive reloads. The getters search the loaded configs by
 * id and return null while a config field is still null.
 */
package site.seltazo.classbioarsenal.weapon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import site.seltazo.classbioarsenal.datapack.DataPackConfig;
import site.seltazo.classbioarsenal.datapack.DataPackManager;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.ArmorSystemConfig;
import site.seltazo.classbioarsenal.weapon.config.LevelingConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;
import site.seltazo.classbioarsenal.weapon.config.WeaponSystemConfig;

public class ConfigManager {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "classbioarsenal";
    
    /**
     * Each field is null until loadConfigs runs, and stays null when no copy of its file loaded
     * successfully.
     */
    public static WeaponSystemConfig WEAPON_CONFIG;
    public static RarityConfig RARITY_CONFIG;
    public static AffixConfig AFFIX_CONFIG;
    public static LevelingConfig LEVELING_CONFIG;
    
    /**
     * Armor counterparts of the weapon fields, read from the armor_system folder instead of
     * weapon_system.
     */
    public static ArmorSystemConfig ARMOR_CONFIG;
    public static RarityConfig ARMOR_RARITY_CONFIG;
    public static AffixConfig ARMOR_AFFIX_CONFIG;
    public static LevelingConfig ARMOR_LEVELING_CONFIG;
    
    /**
     * Entries here outlive loadConfigs, which builds new config objects and then appends these
     * entries where their id is not already present, so a file entry wins over a runtime entry
     * with the same id.
     */
    private static final List<AffixConfig.AffixEntry> RUNTIME_WEAPON_AFFIXES = new ArrayList<>();
    private static final List<AffixConfig.AffixEntry> RUNTIME_ARMOR_AFFIXES = new ArrayList<>();
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Each call assigns new objects to the public fields, so references to the previous configs
     * kept elsewhere still see the old data. Runtime affixes are merged only after their affix
     * config has been loaded, because the assignment just before would otherwise discard them.
     */
    public static void loadConfigs() {
        WEAPON_CONFIG = loadMergedConfig("weapon_system", "weapon_config.json", WeaponSystemConfig.class);
        RARITY_CONFIG = loadMergedConfig("weapon_system", "rarities.json", RarityConfig.class);
        AFFIX_CONFIG = loadMergedConfig("weapon_system", "affixes.json", AffixConfig.class);
        
        // 将运行时注册的词条合并到 AFFIX_CONFIG 中（去重）
        if (AFFIX_CONFIG != null) {
            // An absent list becomes an empty one so runtime entries can still be appended.
            if (AFFIX_CONFIG.affixes == null) {
                AFFIX_CONFIG.affixes = new ArrayList<>();
            }
            for (AffixConfig.AffixEntry runtimeAffix : RUNTIME_WEAPON_AFFIXES) {
                // A runtime entry whose id already came from a file is left out of the config but
                // stays in the runtime list.
                boolean exists = AFFIX_CONFIG.affixes.stream()
                        .anyMatch(a -> a.id.equals(runtimeAffix.id));
                if (!exists) {
                    AFFIX_CONFIG.affixes.add(runtimeAffix);
                }
            }
        }
        
        // LevelingConfig has no branch in mergeConfigs, so the last copy found replaces earlier
        // ones whole rather than being combined with them.
        LEVELING_CONFIG = loadMergedConfig("weapon_system", "leveling.json", LevelingConfig.class);
        
        ARMOR_CONFIG = loadMergedConfig("armor_system", "armor_config.json", ArmorSystemConfig.class);
        ARMOR_RARITY_CONFIG = loadMergedConfig("armor_system", "armor_rarities.json", RarityConfig.class);
        ARMOR_AFFIX_CONFIG = loadMergedConfig("armor_system", "armor_affixes.json", AffixConfig.class);
        
        // 将运行时注册的防具词条合并到 ARMOR_AFFIX_CONFIG 中（去重）
        if (ARMOR_AFFIX_CONFIG != null) {
            if (ARMOR_AFFIX_CONFIG.affixes == null) {
                ARMOR_AFFIX_CONFIG.affixes = new ArrayList<>();
            }
            for (AffixConfig.AffixEntry runtimeAffix : RUNTIME_ARMOR_AFFIXES) {
                boolean exists = ARMOR_AFFIX_CONFIG.affixes.stream()
                        .anyMatch(a -> a.id.equals(runtimeAffix.id));
                if (!exists) {
                    ARMOR_AFFIX_CONFIG.affixes.add(runtimeAffix);
                }
            }
        }
        
        ARMOR_LEVELING_CONFIG = loadMergedConfig("armor_system", "armor_leveling.json", LevelingConfig.class);
    }
    
    /**
     * For folder "weapon_system" and file "rarities.json", this reads every classpath copy of
     * data/classbioarsenal/weapon_system/rarities.json, one per jar or directory that contains it.
     * The copies are folded in enumeration order, and the external copy comes last, so its entries
     * win id clashes. Returns null when no copy loaded.
     */
    private static <T> T loadMergedConfig(String folder, String fileName, Class<T> type) {
        T mergedConfig = null;
        
        try {
            String resourcePath = "data/" + MOD_ID + "/" + folder + "/" + fileName;
            // getResources, unlike getResource, returns every match on the classpath, which is
            // what makes merging across several sources possible.
            Enumeration<URL> resources = ConfigManager.class.getClassLoader().getResources(resourcePath);
            
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                try (InputStream stream = url.openStream();
                     Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    T config = GSON.fromJson(reader, type);
                    
                    // The first copy becomes the base; each later copy is applied as an override,
                    // and the merge methods change the base object in place.
                    if (mergedConfig == null) {
                        mergedConfig = config;
                    } else {
                        mergedConfig = mergeConfigs(mergedConfig, config);
                    }
                    
                    LOGGER.info("[{}] Loaded internal config from: {}", MOD_ID, url);
                } catch (Exception e) {
                    // The catch sits inside the loop, so a broken copy is logged and skipped while
                    // the remaining copies are still merged.
                    LOGGER.error("[{}] Failed to load internal config from {}: {}", MOD_ID, url, e);
                }
            }
            
            // The external pack is applied after all internal copies, so under the id-keyed merges
            // its entries replace internal ones with the same id.
            T externalConfig = loadConfigFromExternalDataPack(folder, fileName, type);
            if (externalConfig != null) {
                if (mergedConfig == null) {
                    mergedConfig = externalConfig;
                } else {
                    mergedConfig = mergeConfigs(mergedConfig, externalConfig);
                }
                LOGGER.info("[{}] Loaded and merged external config: {}/{}", MOD_ID, folder, fileName);
            }
        } catch (Exception e) {
            // Reached mainly when getResources itself fails; the method then returns whatever had
            // been merged before the exception.
            LOGGER.error("[{}] Error loading merged config: {}/{}", MOD_ID, folder, fileName, e);
        }
        
        return mergedConfig;
    }
    
    /**
     * Looks for <externalPath>/data/classbioarsenal/<folder>/<fileName>. Returns null when no path
     * is configured, when the file is absent or when reading or parsing fails, so the caller
     * simply keeps the internal result.
     */
    private static <T> T loadConfigFromExternalDataPack(String folder, String fileName, Class<T> type) {
        try {
            String externalPath = DataPackManager.getDataPackPathToLoad();
            if (externalPath == null || externalPath.isEmpty()) {
                return null;
            }
            
            Path configPath = Paths.get(externalPath)
                    .resolve("data")
                    .resolve(MOD_ID)
                    .resolve(folder)
                    .resolve(fileName);
            
            if (!Files.exists(configPath)) {
                LOGGER.debug("[{}] 外部配置文件不存在: {}", MOD_ID, configPath);
                return null;
            }
            
            // UTF-8 is the default; when the override is enabled, an unknown charset name logs a
            // warning and falls back to UTF-8 instead of aborting the load.
            Charset charset = StandardCharsets.UTF_8;
            if (DataPackConfig.isEncodingOverrideEnabled()) {
                try {
                    charset = Charset.forName(DataPackConfig.getExternalDataPackEncoding());
                } catch (Exception ex) {
                    LOGGER.warn("[{}] 无法解析外部数据包编码配置: {}，回退为 UTF-8", 
                            MOD_ID, DataPackConfig.getExternalDataPackEncoding(), ex);
                }
            }
            
            String jsonContent = Files.readString(configPath, charset);
            T config = GSON.fromJson(jsonContent, type);
            
            LOGGER.info("[{}] 成功从外部数据包加载配置: {}", MOD_ID, configPath);
            return config;
            
        } catch (Exception e) {
            LOGGER.warn("[{}] 从外部数据包加载配置失败: {}", MOD_ID, fileName, e);
            return null;
        }
    }
    
    /**
     * The casts back to T hold because each branch returns its base argument, which already has
     * the caller's type. A type with no branch here, such as LevelingConfig, gets the final
     * fallback: the override replaces the base entirely.
     */
    @SuppressWarnings("unchecked")
    private static <T> T mergeConfigs(T base, T override) {
        // A null on either side returns the other unchanged, so a file that parsed to null never
        // wipes out merged data.
        if (base == null) return override;
        if (override == null) return base;
        
        if (base instanceof AffixConfig && override instanceof AffixConfig) {
            return (T) mergeAffixConfig((AffixConfig) base, (AffixConfig) override);
        }
        
        if (base instanceof RarityConfig && override instanceof RarityConfig) {
            return (T) mergeRarityConfig((RarityConfig) base, (RarityConfig) override);
        }
        
        if (base instanceof WeaponSystemConfig && override instanceof WeaponSystemConfig) {
            return (T) mergeWeaponConfig((WeaponSystemConfig) base, (WeaponSystemConfig) override);
        }
        
        if (base instanceof ArmorSystemConfig && override instanceof ArmorSystemConfig) {
            return (T) mergeArmorConfig((ArmorSystemConfig) base, (ArmorSystemConfig) override);
        }
        
        return override;
    }
    
    private static AffixConfig mergeAffixConfig(AffixConfig base, AffixConfig override) {
        // An override with no affixes list leaves the base untouched; otherwise the base object
        // itself is changed and returned.
        if (override.affixes == null) return base;
        if (base.affixes == null) {
            base.affixes = new ArrayList<>();
        }
        
        // Keyed by id, so an override entry replaces a base entry with the same id and new ids are
        // added. Example: base [a, b] plus override [b', c] gives a, b', c. The resulting list
        // keeps the base order, with new ids appended.
        Map<String, AffixConfig.AffixEntry> map = new LinkedHashMap<>();
        // Duplicate ids within one list also collapse to the last entry, kept at the first one's
        // position: [a, a'] becomes [a'].
        base.affixes.forEach(a -> map.put(a.id, a));
        override.affixes.forEach(a -> map.put(a.id, a));
        
        // A new list replaces the base's, so the base's original list object is no longer the one
        // referenced.
        base.affixes = new ArrayList<>(map.values());
        return base;
    }
    
    private static RarityConfig mergeRarityConfig(RarityConfig base, RarityConfig override) {
        // An override without a rarities list leaves the base unchanged.
        if (override.rarities == null) return base;
        if (base.rarities == null) {
            base.rarities = new ArrayList<>();
        }
        
        // Same id-keyed replace-or-add rule as affixes, in base order with new ids appended.
        Map<String, RarityConfig.RarityEntry> map = new LinkedHashMap<>();
        base.rarities.forEach(r -> map.put(r.id, r));
        override.rarities.forEach(r -> map.put(r.id, r));
        
        base.rarities = new ArrayList<>(map.values());
        return base;
    }
    
    /**
     * allowed_weapons and blocked_weapons are unions that keep base order and append only names
     * not yet present: base [x, y] with override [y, z] gives [x, y, z]. Nothing is ever removed,
     * and the two lists are merged independently of each other, so an override cannot drop a name
     * an earlier copy added.
     */
    private static WeaponSystemConfig mergeWeaponConfig(WeaponSystemConfig base, WeaponSystemConfig override) {
        if (override.allowed_weapons != null) {
            if (base.allowed_weapons == null) {
                base.allowed_weapons = new ArrayList<>();
            }
            for (String w : override.allowed_weapons) {
                if (!base.allowed_weapons.contains(w)) {
                    base.allowed_weapons.add(w);
                }
            }
        }
        
        if (override.blocked_weapons != null) {
            if (base.blocked_weapons == null) {
                base.blocked_weapons = new ArrayList<>();
            }
            for (String w : override.blocked_weapons) {
                if (!base.blocked_weapons.contains(w)) {
                    base.blocked_weapons.add(w);
                }
            }
        }
        
        if (override.item_rules != null) {
            if (base.item_rules == null) {
                base.item_rules = new HashMap<>();
            }
            // putAll replaces a whole rule when keys match; the rule values are not merged field
            // by field.
            base.item_rules.putAll(override.item_rules);
        }
        
        return base;
    }
    
    /**
     * Same union and key-replace rules as the weapon merge, applied to the armor lists and
     * item_rules.
     */
    private static ArmorSystemConfig mergeArmorConfig(ArmorSystemConfig base, ArmorSystemConfig override) {
        if (override.allowed_armors != null) {
            if (base.allowed_armors == null) {
                base.allowed_armors = new ArrayList<>();
            }
            for (String a : override.allowed_armors) {
                if (!base.allowed_armors.contains(a)) {
                    base.allowed_armors.add(a);
                }
            }
        }
        
        if (override.blocked_armors != null) {
            if (base.blocked_armors == null) {
                base.blocked_armors = new ArrayList<>();
            }
            for (String a : override.blocked_armors) {
                if (!base.blocked_armors.contains(a)) {
                    base.blocked_armors.add(a);
                }
            }
        }
        
        if (override.item_rules != null) {
            if (base.item_rules == null) {
                base.item_rules = new HashMap<>();
            }
            base.item_rules.putAll(override.item_rules);
        }
        
        return base;
    }
    
    /**
     * Returns the first entry whose id matches; because the merges collapse duplicate ids, that is
     * normally the only one. An unknown or null id yields null.
     */
    public static RarityConfig.RarityEntry getRarity(String id) {
        if (RARITY_CONFIG == null) return null;
        return RARITY_CONFIG.rarities.stream()
                .filter(r -> r.id.equals(id))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * The search includes runtime-registered affixes, because they are appended to AFFIX_CONFIG.
     */
    public static AffixConfig.AffixEntry getAffix(String id) {
        if (AFFIX_CONFIG == null) return null;
        return AFFIX_CONFIG.affixes.stream()
                .filter(a -> a.id.equals(id))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Same lookup as getRarity, against the armor rarity config.
     */
    public static RarityConfig.RarityEntry getArmorRarity(String id) {
        if (ARMOR_RARITY_CONFIG == null) return null;
        return ARMOR_RARITY_CONFIG.rarities.stream()
                .filter(r -> r.id.equals(id))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Same lookup as getAffix, against the armor affix config, which also holds runtime armor
     * affixes.
     */
    public static AffixConfig.AffixEntry getArmorAffix(String id) {
        if (ARMOR_AFFIX_CONFIG == null) return null;
        return ARMOR_AFFIX_CONFIG.affixes.stream()
                .filter(a -> a.id.equals(id))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Returns false for a null entry, a null id or an id already registered at runtime; otherwise
     * it returns true even when a file entry with that id already exists, in which case the config
     * is left unchanged. If configs are already loaded, the entry is added to them at once, with
     * no reload needed; if not, loadConfigs adds it later.
     */
    public static boolean registerRuntimeWeaponAffix(AffixConfig.AffixEntry entry) {
        if (entry == null || entry.id == null) return false;
        
        boolean alreadyInRuntime = RUNTIME_WEAPON_AFFIXES.stream()
                .anyMatch(a -> a.id.equals(entry.id));
        
        if (!alreadyInRuntime) {
            RUNTIME_WEAPON_AFFIXES.add(entry);
            if (AFFIX_CONFIG != null) {
                if (AFFIX_CONFIG.affixes == null) {
                    AFFIX_CONFIG.affixes = new ArrayList<>();
                }
                boolean alreadyInConfig = AFFIX_CONFIG.affixes.stream()
                        .anyMatch(a -> a.id.equals(entry.id));
                if (!alreadyInConfig) {
                    AFFIX_CONFIG.affixes.add(entry);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Armor version of registerRuntimeWeaponAffix, with the same return rules, using
     * RUNTIME_ARMOR_AFFIXES and ARMOR_AFFIX_CONFIG.
     */
    public static boolean registerRuntimeArmorAffix(AffixConfig.AffixEntry entry) {
        if (entry == null || entry.id == null) return false;
        
        boolean alreadyInRuntime = RUNTIME_ARMOR_AFFIXES.stream()
                .anyMatch(a -> a.id.equals(entry.id));
        
        if (!alreadyInRuntime) {
            RUNTIME_ARMOR_AFFIXES.add(entry);
            if (ARMOR_AFFIX_CONFIG != null) {
                if (ARMOR_AFFIX_CONFIG.affixes == null) {
                    ARMOR_AFFIX_CONFIG.affixes = new ArrayList<>();
                }
                boolean alreadyInConfig = ARMOR_AFFIX_CONFIG.affixes.stream()
                        .anyMatch(a -> a.id.equals(entry.id));
                if (!alreadyInConfig) {
                    ARMOR_AFFIX_CONFIG.affixes.add(entry);
                }
            }
            return true;
        }
        return false;
    }
}
