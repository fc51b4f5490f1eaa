/*
 * Loads the entity system's JSON configuration from the entity_system resource folder into public
 * static fields that other code reads. One shared instance is registered as a reload listener
 * through AddReloadListenerEvent. reload() can also rebuild the state on demand by scanning the
 * folder itself and passing the result through the same apply method. Each apply starts from empty
 * containers, routes each file by its path suffix or drops/ prefix, and merges the results. A file
 * that fails to parse is logged and the rest still load.
 */
package site.seltazo.classbioarsenal.mechanics.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.profiling.metrics.MetricCategory;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import site.seltazo.classbioarsenal.Classbioarsenal;

@Mod.EventBusSubscriber(modid = "classbioarsenal", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EntitySystemManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FOLDER = "entity_system";

    /**
     * Used by both the event listener and reload(). apply writes only static fields, so the
     * instance holds no state of its own.
     */
    private static final EntitySystemManager INSTANCE = new EntitySystemManager();

    /**
     * apply assigns new objects to these fields, so a reference taken before a reload keeps the
     * old data.
     */
    public static EntityConfig.LevelConfig LEVEL_CONFIG = new EntityConfig.LevelConfig();
    public static EntityConfig.AffixSettings AFFIX_CONFIG = new EntityConfig.AffixSettings();
    public static EntityConfig.EntitySettings ENTITY_CONFIG = new EntityConfig.EntitySettings();

    // Drops: Entity ID -> List of Drop Rules
    public static Map<String, List<EntityConfig.ExtraDropRule>> EXTRA_DROPS = new HashMap<>();

    public EntitySystemManager() {
        super(GSON, FOLDER);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // Forge fires this event whenever server data resources are loaded, so the configs are
        // rebuilt on each data reload.
        event.addListener(INSTANCE);
    }

    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Rebuilding from empty means entries from removed files do not survive a reload.
        // global_settings and excluded_mobs start null and stay null unless some file sets them.
        LEVEL_CONFIG = new EntityConfig.LevelConfig();
        LEVEL_CONFIG.dimensions = new HashMap<>();

        AFFIX_CONFIG = new EntityConfig.AffixSettings();
        AFFIX_CONFIG.affixes = new HashMap<>();

        ENTITY_CONFIG = new EntityConfig.EntitySettings();
        ENTITY_CONFIG.mobs = new HashMap<>();

        EXTRA_DROPS = new HashMap<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : map.entrySet()) {
            ResourceLocation loc = entry.getKey();
            // Paths here are relative to the folder and carry no .json extension, e.g.
            // "drops/zombie" or "level_config".
            String path = loc.m_135815_();
            try {
                // Suffix matching also accepts nested paths such as "x/level_config". Several
                // matching files merge through putAll, and which one wins on a duplicate key
                // follows the map's iteration order.
                if (path.endsWith("level_config")) {
                    EntityConfig.LevelConfig cfg = GSON.fromJson(entry.getValue(), EntityConfig.LevelConfig.class);
                    if (cfg.dimensions != null) LEVEL_CONFIG.dimensions.putAll(cfg.dimensions);
                } else if (path.endsWith("affix_config")) {
                    EntityConfig.AffixSettings cfg = GSON.fromJson(entry.getValue(), EntityConfig.AffixSettings.class);
                    if (cfg.affixes != null) AFFIX_CONFIG.affixes.putAll(cfg.affixes);
                    // Replaced wholesale rather than merged, so the last file that sets it wins.
                    if (cfg.global_settings != null) AFFIX_CONFIG.global_settings = cfg.global_settings;
                } else if (path.endsWith("entity_settings")) {
                    EntityConfig.EntitySettings cfg = GSON.fromJson(entry.getValue(), EntityConfig.EntitySettings.class);
                    if (cfg.mobs != null) ENTITY_CONFIG.mobs.putAll(cfg.mobs);
                    if (cfg.excluded_mobs != null) ENTITY_CONFIG.excluded_mobs = cfg.excluded_mobs;
                } else if (path.startsWith("drops/")) {
                    // Per-entity drop files
                    EntityConfig.DropsFile cfg = GSON.fromJson(entry.getValue(), EntityConfig.DropsFile.class);
                    // Empty or missing rule lists are skipped. Rules are appended rather than
                    // replaced, so several files can add to the same entity.
                    if (cfg != null && cfg.entity_id != null && cfg.extra_drops != null && !cfg.extra_drops.isEmpty()) {
                        EXTRA_DROPS.computeIfAbsent(cfg.entity_id, k -> new ArrayList<>()).addAll(cfg.extra_drops);
                    }
                }
            } catch (Exception e) {
                // Catching per file keeps one malformed file from aborting the whole load.
                Classbioarsenal.LOGGER.error("Failed to load entity system config: " + loc, e);
            }
        }
        Classbioarsenal.LOGGER.info("Loaded Entity System Configs: {} dimensions, {} affixes, {} mob overrides",
            LEVEL_CONFIG.dimensions.size(), AFFIX_CONFIG.affixes.size(), ENTITY_CONFIG.mobs.size());
    }

    public static void reload(ResourceManager resourceManager) {
        // A null manager leaves the current configuration untouched.
        if (resourceManager == null) return;
        try {
            Map<ResourceLocation, JsonElement> jsonMap = new HashMap<>();

            // scanning "entity_system" folder
            resourceManager.m_214159_(FOLDER, rl -> rl.m_135815_().endsWith(".json")).forEach((location, resource) -> {
                try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                    JsonElement json = GSON.fromJson(reader, JsonElement.class);
                    String path = location.m_135815_();
                    // Rebuilds the keys the reload listener would produce:
                    // "classbioarsenal:entity_system/drops/zombie.json" becomes
                    // "classbioarsenal:drops/zombie", so apply's suffix and prefix checks match.
                    if (path.startsWith(FOLDER + "/")) {
                        path = path.substring((FOLDER + "/").length());
                    }
                    if (path.endsWith(".json")) {
                        path = path.substring(0, path.length() - 5);
                    }
                    ResourceLocation newLoc = new ResourceLocation(location.m_135827_(), path);
                    jsonMap.put(newLoc, json);
                } catch (Exception e) {
                    Classbioarsenal.LOGGER.error("Failed to load entity system config file: {}", location, e);
                }
            });

            // apply requires a profiler but never uses it, so every method here is a no-op.
            ProfilerFiller profiler = new ProfilerFiller() {
                @Override public void m_6180_(String name) {}
                public void m_6521_(Supplier<String> nameSupplier) {}
                public void m_6523_(Supplier<String> nameSupplier) {}
                public void m_6182_(String name) {}
                public void m_7241_() {}
                public void m_7242_() {}
                public void m_142259_(MetricCategory category) {}
                public void m_183275_(String name, int count) {}
                public void m_183536_(Supplier<String> nameSupplier, int count) {}
                public void m_7238_() {}
            };
            // Replaces all static configuration, exactly as a resource reload would.
            INSTANCE.apply(jsonMap, resourceManager, profiler);

            Classbioarsenal.LOGGER.info("Manual reload of Entity System configs completed. Loaded {} JSON files.", jsonMap.size());
            Classbioarsenal.LOGGER.info("Current Entity System state: {} dimensions, {} affixes, {} mob overrides, {} drop entries",
                LEVEL_CONFIG.dimensions.size(), AFFIX_CONFIG.affixes.size(), ENTITY_CONFIG.mobs.size(), EXTRA_DROPS.size());

        } catch (Exception e) {
            Classbioarsenal.LOGGER.error("Failed to manually reload Entity System configs", e);
        }
    }

    /**
     * Hook called by the reload listener with the parsed JSON. It forwards to apply so
     * event-driven reloads and reload() share one code path.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        apply(map, manager, filler);
    }
}
