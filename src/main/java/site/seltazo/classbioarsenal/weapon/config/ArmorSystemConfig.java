package site.seltazo.classbioarsenal.weapon.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson holder for armor_config.json.
 */
public class ArmorSystemConfig {
    public List<String> allowed_armors = new ArrayList<>();
    public List<String> blocked_armors = new ArrayList<>();
    public Map<String, ItemRule> item_rules; // keyed by item registry id

    public static class ItemRule {
        // Same meaning as WeaponSystemConfig.ItemRule
        public List<String> min_rarity;
        public List<String> blocked_affixes;
        public List<String> forced_affixes;
    }
}
