package site.seltazo.classbioarsenal.weapon.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson holder for rarities.json and armor_rarities.json. List order runs from most common to most
 * rare; min_rarity ranges are index ranges in it.
 */
public class RarityConfig {
    public List<RarityEntry> rarities = new ArrayList<>();

    public static class RarityEntry {
        public String id;
        public String display_name;
        public String color_code; // "§f" or "f"
        public double stat_multiplier;
        public int weight;
        public int min_affixes;
        public int max_affixes; // must be >= min_affixes
    }
}
