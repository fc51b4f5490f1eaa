package site.seltazo.classbioarsenal.weapon.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson holder for affixes.json and armor_affixes.json. Field names are the JSON keys.
 */
public class AffixConfig {
    public List<AffixEntry> affixes = new ArrayList<>();

    public static class AffixEntry {
        public String id;
        public String display_name;
        public String description;
        public String type; // FLAT, PERCENT, MULTIPLIER, CHANCE ... (must not be null)
        public double min_value; // value at level 1
        public double max_value;
        public int max_level;
        public double growth_per_level;
        public String color; // colour code, "§6" or "6"
        public int weight;
        public Map<String, Double> params; // optional, e.g. interval_seconds
    }
}
