/*
 * Plain data classes that EntitySystemManager fills with Gson from the JSON config files. Field
 * names are snake_case because Gson matches them to JSON keys by name. Keys absent from a file
 * leave fields at Java defaults: null for objects and boxed types, 0 or false for primitives. Only
 * boxed fields such as MobConfig.min_level can tell "not set" apart from zero.
 */
package site.seltazo.classbioarsenal.mechanics.config;

import java.util.List;
import java.util.Map;

public class EntityConfig {
    public static class LevelConfig {
        /**
         * EntitySystemManager merges this map across every level_config file, and a later file
         * replaces an entry with the same key.
         */
        public Map<String, DimensionRule> dimensions;
    }

    public static class DimensionRule {
        public int base_level;
        public double level_multiplier;
        public int distance_threshold;
    }

    public static class AffixSettings {
        public Map<String, AffixDefinition> affixes;
        public GlobalAffixSettings global_settings;
    }

    public static class GlobalAffixSettings {
        public int global_max_affixes;
        /**
         * Keys are strings because JSON object keys are strings, so any level keys must be parsed
         * by the reader.
         */
        public Map<String, Integer> count_by_level;
    }

    public static class AffixDefinition {
        public int min_level;
        public double base_chance;
        public double growth_per_level;
        public int max_level;
        /**
         * Gson fills an Object-typed map with its own types: numbers become Double, nested objects
         * maps and arrays lists.
         */
        public Map<String, Object> params; // Generic params
        public List<String> conflicts;
    }

    public static class EntitySettings {
        public Map<String, MobConfig> mobs;
        public List<String> excluded_mobs;
    }

    public static class MobConfig {
        public boolean enabled;
        public double health_multiplier;
        public double armor_multiplier;
        public double damage_multiplier;
        public int max_affixes;
        public List<String> allowed_affixes;
        public List<String> blocked_affixes;
        public List<ExtraDropRule> extra_drops;
        /**
         * Boxed so that an omitted bound stays null rather than 0.
         */
        public Integer min_level;
        public Integer max_level;
        public BossBarConfig boss_bar;
    }

    public static class BossBarConfig {
        public boolean enabled;
        public int min_level;
        public String color;
        public String overlay;
        public boolean darken_screen;
        public boolean play_boss_music;
        public boolean create_world_fog;
    }

    public static class ExtraDropRule {
        /**
         * Null when the key is omitted, which a primitive double could not show.
         */
        public Double chance;
        public LevelCondition entity_level;
        public List<AffixCondition> required_affixes;
        public List<ExtraDropItem> items;
        public Integer extra_experience;
        public List<CommandAction> commands;
    }

    public static class LevelCondition {
        public Integer min;
        public Integer max;
    }

    public static class AffixCondition {
        public String affix_id;
        public Integer min_level;
        public Integer max_level;
    }

    public static class ExtraDropItem {
        public String item;
        public Integer min_count;
        public Integer max_count;
        public Double chance;
    }

    public static class CommandAction {
        public String type;
        public Boolean as_op;
        public String command;
        /**
         * Coordinates are kept as strings and are each null when absent.
         */
        public String x, y, z;
    }

    // Contents of one file under drops/
    public static class DropsFile {
        /**
         * Rules from several drop files naming the same entity_id are appended into one list in
         * EXTRA_DROPS.
         */
        public String entity_id;
        public List<ExtraDropRule> extra_drops;
    }
}
