/*
 * Picks a random set of affixes for a newly levelled mob and stores them in its EntityData.
 * generateAffixes works out a target count from the mob's level, then caps it by the per-mob and
 * global config limits. It builds a candidate pool from the configured affix ids, or from a
 * built-in list when none are configured, and narrows that pool by the mob's allow and block
 * lists. It then shuffles the pool and adds affixes until the count is met, giving each a level of
 * 1 plus a tenth of the mob level, capped by that affix's max_level.
 */
package site.seltazo.classbioarsenal.mechanics.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;

public class AffixHelper {

    /**
     * Shared across all calls; the shuffle draws from it, so the picks differ from mob to mob.
     */
    private static final Random RANDOM = new Random();

    /**
     * Returns without adding anything when the mob's config is disabled, when the capped count is
     * zero or below, or when filtering empties the pool. Example: level 12 gives a count of 3, and
     * a mob config with max_affixes 2 under a global cap of 5 lowers it to 2.
     */
    public static void generateAffixes(LivingEntity entity, EntityData data, int level) {
        int count = getAffixCountForLevel(level);

        String id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        EntityConfig.MobConfig mobCfg = null;

        if (EntitySystemManager.ENTITY_CONFIG.mobs != null && EntitySystemManager.ENTITY_CONFIG.mobs.containsKey(id)) {
            mobCfg = EntitySystemManager.ENTITY_CONFIG.mobs.get(id);
            if (!mobCfg.enabled)
                return;
            if (mobCfg.max_affixes < count)
                count = mobCfg.max_affixes;
        }

        if (EntitySystemManager.AFFIX_CONFIG.global_settings != null) {
            if (count > EntitySystemManager.AFFIX_CONFIG.global_settings.global_max_affixes) {
                count = EntitySystemManager.AFFIX_CONFIG.global_settings.global_max_affixes;
            }
        }

        if (count <= 0)
            return;

        // Copying the key set into a new list lets the filters and the shuffle work without
        // changing the config map.
        List<String> candidates = new ArrayList<>(EntitySystemManager.AFFIX_CONFIG.affixes.keySet());
        if (candidates.isEmpty()) {
            // Used only when the config defines no affixes at all; these ids then have no
            // AffixDefinition, so their level below is never capped.
            addDefaultCandidates(candidates);
        }

        if (mobCfg != null) {
            // A missing or empty allow list means no restriction. A non-empty one keeps only the
            // listed ids, and the block list is applied after it.
            if (mobCfg.allowed_affixes != null && !mobCfg.allowed_affixes.isEmpty()) {
                List<String> filtered = new ArrayList<>();
                for (String affix : candidates) {
                    if (mobCfg.allowed_affixes.contains(affix)) {
                        filtered.add(affix);
                    }
                }
                candidates = filtered;
            }
            if (mobCfg.blocked_affixes != null && !mobCfg.blocked_affixes.isEmpty()) {
                if (!candidates.isEmpty()) {
                    List<String> filtered = new ArrayList<>();
                    for (String affix : candidates) {
                        if (!mobCfg.blocked_affixes.contains(affix)) {
                            filtered.add(affix);
                        }
                    }
                    candidates = filtered;
                }
            }
        }

        if (candidates.isEmpty())
            return;

        // Shuffling and then taking from the front picks distinct ids at random. Ids the data
        // already holds are skipped, so fewer than count are added if the pool runs out first.
        Collections.shuffle(candidates, RANDOM);

        int added = 0;
        for (String affixId : candidates) {
            if (added >= count)
                break;

            if (canAdd(data, affixId)) {
                // Integer division: level 37 gives 1 + 3 = 4. A max_level of 3 caps it to 3, while
                // a max_level of 0 or below leaves it uncapped.
                int affixLvl = 1 + (level / 10);
                if (EntitySystemManager.AFFIX_CONFIG.affixes.containsKey(affixId)) {
                    EntityConfig.AffixDefinition def = EntitySystemManager.AFFIX_CONFIG.affixes.get(affixId);
                    if (def.max_level > 0 && affixLvl > def.max_level) {
                        affixLvl = def.max_level;
                    }
                }
                data.addAffix(affixId, affixLvl);
                added++;
            }
        }
    }

    /**
     * Below 5 gives 1, 5 to 9 gives 2, 10 to 19 gives 3, 20 to 49 gives 4, and 50 or more gives 5;
     * zero or negative levels still yield 1.
     */
    private static int getAffixCountForLevel(int level) {
        if (level < 5)
            return 1;
        if (level < 10)
            return 2;
        if (level < 20)
            return 3;
        if (level < 50)
            return 4;
        return 5;
    }

    /**
     * The only rejection is an id that hasAffix already reports, so generateAffixes never adds one
     * twice in the same call.
     */
    private static boolean canAdd(EntityData data, String affixId) {
        if (data.hasAffix(affixId))
            return false;
        return true;
    }

    private static void addDefaultCandidates(List<String> list) {
        list.add("classbioarsenal:tag_cold");
        list.add("classbioarsenal:tag_resurrect");
        list.add("classbioarsenal:tag_brutal");
        list.add("classbioarsenal:tag_explosive");
        list.add("classbioarsenal:tag_greedy");
        list.add("classbioarsenal:tag_vampire");
        list.add("classbioarsenal:tag_lightburst");
        list.add("classbioarsenal:tag_frenzy");
        list.add("classbioarsenal:tag_swift");
        list.add("classbioarsenal:tag_unmatched");
        list.add("classbioarsenal:tag_soul");
        list.add("classbioarsenal:tag_teleport");
        list.add("classbioarsenal:tag_celestial");
        list.add("classbioarsenal:tag_leader");
        list.add("classbioarsenal:tag_desperate");
        list.add("classbioarsenal:tag_combo");
        list.add("classbioarsenal:tag_adapt");
        list.add("classbioarsenal:tag_disarm");
        list.add("classbioarsenal:tag_apotheosis");
        list.add("classbioarsenal:tag_guerrilla");
        list.add("classbioarsenal:tag_domain");
    }
}
