package site.seltazo.classbioarsenal.weapon.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson holder for weapon_config.json.
 */
public class WeaponSystemConfig {
    public List<String> allowed_weapons = new ArrayList<>();
    public List<String> blocked_weapons = new ArrayList<>();
    public Map<String, ItemRule> item_rules; // keyed by item registry id

    public static class ItemRule {
        // One id forces that rarity; two or more give the range from the first to the last
        public List<String> min_rarity;
        public List<String> blocked_affixes;
        public List<String> forced_affixes;
    }
}
