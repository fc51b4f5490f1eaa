package site.seltazo.classbioarsenal.weapon.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson holder for leveling.json and armor_leveling.json.
 */
public class LevelingConfig {
    public int max_level;
    // XP needed at level n is xp_curve[n-1]; the last entry repeats. Needs at least one entry.
    public List<Integer> xp_curve = new ArrayList<>();
    // Keyed by the new level as a string, 0-1 fractions
    public Map<String, Double> affix_unlock_chance = new HashMap<>();
    public double affix_upgrade_chance; // 0-1
    public double damage_per_level; // weapons only
}
