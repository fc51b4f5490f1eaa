/*
 * Gives other code a static way to read and change the level, xp, rarity and affixes stored on
 * weapon and armor item stacks. Each mutator classifies the stack, checking armor before weapon.
 * It then loads the matching stats object from the stack, edits it, and writes it back with save
 * on the stack's m_41784_ tag. Reads return 0, null or an empty map for stacks that are neither
 * kind. Rerolls draw a rarity and affixes by weighted random choice from ConfigManager's loaded
 * tables, shaped by per-item rules. Registration and reload go through ConfigManager, and reload
 * also pushes the new configs to all clients.
 */
package site.seltazo.classbioarsenal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.network.packet.SyncWeaponConfigsPacket;
import site.seltazo.classbioarsenal.weapon.ArmorEventHandler;
import site.seltazo.classbioarsenal.weapon.ArmorStats;
import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.WeaponEventHandler;
import site.seltazo.classbioarsenal.weapon.WeaponStats;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

public final class AffixAPI {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private AffixAPI() {
    }

    /**
     * Null stacks and stacks failing m_41619_ are rejected here, so
     * WeaponEventHandler.isValidWeapon is never handed a null stack.
     */
    public static boolean isWeapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return WeaponEventHandler.isValidWeapon(stack);
    }

    /**
     * Same guard as isWeapon, but the decision is delegated to ArmorEventHandler.isValidArmor.
     */
    public static boolean isArmor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return ArmorEventHandler.isValidArmor(stack);
    }

    @Nullable
    public static WeaponStats getWeaponStats(ItemStack stack) {
        if (!isWeapon(stack)) {
            return null;
        }
        return WeaponStats.load(stack.m_41783_());
    }

    @Nullable
    public static ArmorStats getArmorStats(ItemStack stack) {
        if (!isArmor(stack)) {
            return null;
        }
        return ArmorStats.load(stack.m_41783_());
    }

    /**
     * Keeps the affix order through LinkedHashMap and skips null entries or null ids. Duplicate
     * ids keep the later level because put overwrites: affixes [(crit,2),(crit,3)] give {crit=3}.
     * The result is unmodifiable, and an empty map means either not a weapon or no affixes.
     */
    public static Map<String, Integer> getWeaponAffixLevels(ItemStack stack) {
        WeaponStats stats = getWeaponStats(stack);
        if (stats == null || stats.affixes.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Integer> result = new LinkedHashMap<>();
        for (WeaponStats.AffixInstance inst : stats.affixes) {
            if (inst == null || inst.affixId == null) {
                continue;
            }
            result.put(inst.affixId, inst.level);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Armor twin of getWeaponAffixLevels, with the same ordering, duplicate and empty-map
     * behaviour.
     */
    public static Map<String, Integer> getArmorAffixLevels(ItemStack stack) {
        ArmorStats stats = getArmorStats(stack);
        if (stats == null || stats.affixes.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Integer> result = new LinkedHashMap<>();
        for (ArmorStats.AffixInstance inst : stats.affixes) {
            if (inst == null || inst.affixId == null) {
                continue;
            }
            result.put(inst.affixId, inst.level);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns the level of the first matching instance, so with duplicates [(crit,2),(crit,3)]
     * this gives 2 while getWeaponAffixLevels reports 3. It returns 0 both for a blank id and for
     * an absent affix, so 0 does not distinguish the two.
     */
    public static int getWeaponAffixLevel(ItemStack stack, String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return 0;
        }
        WeaponStats stats = getWeaponStats(stack);
        if (stats == null) {
            return 0;
        }
        for (WeaponStats.AffixInstance inst : stats.affixes) {
            if (inst == null) {
                continue;
            }
            if (affixId.equals(inst.affixId)) {
                return inst.level;
            }
        }
        return 0;
    }

    /**
     * Armor twin of getWeaponAffixLevel, with the same first-match rule and 0 on a miss.
     */
    public static int getArmorAffixLevel(ItemStack stack, String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return 0;
        }
        ArmorStats stats = getArmorStats(stack);
        if (stats == null) {
            return 0;
        }
        for (ArmorStats.AffixInstance inst : stats.affixes) {
            if (inst == null) {
                continue;
            }
            if (affixId.equals(inst.affixId)) {
                return inst.level;
            }
        }
        return 0;
    }

    /**
     * The numeric effect is computed by WeaponEventHandler.getAffixValue from the loaded stats.
     * This method only guards the id and the stack type, returning 0.0 when either fails.
     */
    public static double getWeaponAffixValue(ItemStack stack, String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return 0.0D;
        }
        WeaponStats stats = getWeaponStats(stack);
        if (stats == null) {
            return 0.0D;
        }
        return WeaponEventHandler.getAffixValue(stats, affixId);
    }

    /**
     * Armor counterpart, delegating to ArmorEventHandler.getAffixValue after the same guards.
     */
    public static double getArmorAffixValue(ItemStack stack, String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return 0.0D;
        }
        ArmorStats stats = getArmorStats(stack);
        if (stats == null) {
            return 0.0D;
        }
        return ArmorEventHandler.getAffixValue(stats, affixId);
    }

    @Nullable
    public static AffixConfig.AffixEntry getWeaponAffixDefinition(String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return null;
        }
        return ConfigManager.getAffix(affixId);
    }

    @Nullable
    public static AffixConfig.AffixEntry getArmorAffixDefinition(String affixId) {
        if (affixId == null || affixId.isEmpty()) {
            return null;
        }
        return ConfigManager.getArmorAffix(affixId);
    }

    /**
     * Passes the entry straight to ConfigManager, and the boolean result is whatever
     * registerRuntimeWeaponAffix reports.
     */
    public static boolean registerWeaponAffix(AffixConfig.AffixEntry entry) {
        return ConfigManager.registerRuntimeWeaponAffix(entry);
    }

    /**
     * Builds an AffixEntry field by field and then uses the entry overload. A null or empty id
     * returns false before ConfigManager is touched. Params are copied into a new HashMap, so
     * later changes to the caller's map do not reach the entry. Null or empty params leave
     * entry.params at its default.
     */
    public static boolean registerWeaponAffix(
            String id,
            String displayName,
            String description,
            String type,
            double minValue,
            double maxValue,
            int maxLevel,
            double growthPerLevel,
            String color,
            int weight,
            @Nullable Map<String, Double> params
    ) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        AffixConfig.AffixEntry entry = new AffixConfig.AffixEntry();
        entry.id = id;
        entry.display_name = displayName;
        entry.description = description;
        entry.type = type;
        entry.min_value = minValue;
        entry.max_value = maxValue;
        entry.max_level = maxLevel;
        entry.growth_per_level = growthPerLevel;
        entry.color = color;
        entry.weight = weight;
        if (params != null && !params.isEmpty()) {
            entry.params = new HashMap<>(params);
        }
        return registerWeaponAffix(entry);
    }

    /**
     * Armor registration goes to a separate runtime table via registerRuntimeArmorAffix.
     */
    public static boolean registerArmorAffix(AffixConfig.AffixEntry entry) {
        return ConfigManager.registerRuntimeArmorAffix(entry);
    }

    /**
     * Same construction as the weapon variant, but the entry goes to the armor table.
     */
    public static boolean registerArmorAffix(
            String id,
            String displayName,
            String description,
            String type,
            double minValue,
            double maxValue,
            int maxLevel,
            double growthPerLevel,
            String color,
            int weight,
            @Nullable Map<String, Double> params
    ) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        AffixConfig.AffixEntry entry = new AffixConfig.AffixEntry();
        entry.id = id;
        entry.display_name = displayName;
        entry.description = description;
        entry.type = type;
        entry.min_value = minValue;
        entry.max_value = maxValue;
        entry.max_level = maxLevel;
        entry.growth_per_level = growthPerLevel;
        entry.color = color;
        entry.weight = weight;
        if (params != null && !params.isEmpty()) {
            entry.params = new HashMap<>(params);
        }
        return registerArmorAffix(entry);
    }

    /**
     * Shared source of randomness for affix counts and every weighted pick during rerolls.
     */
    private static final Random RANDOM = new Random();

    /**
     * Configs are reloaded before the packet is built, so fromServerConfigs captures the fresh
     * values. The packet is then sent to every connected client through PACKET_HANDLER.
     */
    public static void reloadConfigs() {
        ConfigManager.loadConfigs();
        SyncWeaponConfigsPacket packet = SyncWeaponConfigsPacket.fromServerConfigs();
        Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), packet);
    }

    /**
     * Armor is tested first, so a stack valid as both is treated as armor. The level is stored as
     * given, with no range check and no change to xp.
     */
    public static boolean setItemLevel(ItemStack stack, int level) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null) {
                stats.level = level;
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null) {
                stats.level = level;
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * The rarity id must exist in the matching table: armor rarities for armor, weapon rarities
     * for weapons. An unknown id returns false without saving, so the stack is untouched.
     */
    public static boolean setItemRarity(ItemStack stack, String rarityId) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null) {
                if (ConfigManager.getArmorRarity(rarityId) == null) return false;
                stats.rarityId = rarityId;
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null) {
                if (ConfigManager.getRarity(rarityId) == null) return false;
                stats.rarityId = rarityId;
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * The xp is assigned before checkLevelUp runs on the stats, stack and possibly null player.
     * Save comes last, so whatever checkLevelUp changes in stats is written in the same save.
     */
    public static boolean setItemXp(ItemStack stack, int xp, @Nullable Player player) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null) {
                stats.xp = xp;
                ArmorEventHandler.checkLevelUp(stats, stack, player);
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null) {
                stats.xp = xp;
                WeaponEventHandler.checkLevelUp(stats, stack, player);
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as setItemXp, but the amount is added to the current xp; a negative amount lowers
     * it.
     */
    public static boolean addItemXp(ItemStack stack, int amount, @Nullable Player player) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null) {
                stats.xp += amount;
                ArmorEventHandler.checkLevelUp(stats, stack, player);
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null) {
                stats.xp += amount;
                WeaponEventHandler.checkLevelUp(stats, stack, player);
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * The affix must exist in the config table for the stack's kind, or false is returned with
     * nothing saved. The first instance with that id has its level replaced; if none exists, a new
     * instance is appended. Example: [(crit,1)] with (crit,4) becomes [(crit,4)], and with
     * (pierce,2) becomes [(crit,1),(pierce,2)]. The level is not clamped to max_level.
     */
    public static boolean setItemAffix(ItemStack stack, String affixId, int level) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null) {
                if (ConfigManager.getArmorAffix(affixId) == null) return false;
                Optional<ArmorStats.AffixInstance> existing = stats.affixes.stream()
                        .filter(a -> a.affixId.equals(affixId)).findFirst();
                if (existing.isPresent()) {
                    existing.get().level = level;
                } else {
                    stats.affixes.add(new ArmorStats.AffixInstance(affixId, level));
                }
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null) {
                if (ConfigManager.getAffix(affixId) == null) return false;
                Optional<WeaponStats.AffixInstance> existing = stats.affixes.stream()
                        .filter(a -> a.affixId.equals(affixId)).findFirst();
                if (existing.isPresent()) {
                    existing.get().level = level;
                } else {
                    stats.affixes.add(new WeaponStats.AffixInstance(affixId, level));
                }
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every instance with the id, not just the first. Save runs only when something was
     * removed, so a miss returns false and leaves the tag as it was.
     */
    public static boolean removeItemAffix(ItemStack stack, String affixId) {
        if (isArmor(stack)) {
            ArmorStats stats = getArmorStats(stack);
            if (stats != null && stats.affixes.removeIf(a -> a.affixId.equals(affixId))) {
                stats.save(stack.m_41784_());
                return true;
            }
        } else if (isWeapon(stack)) {
            WeaponStats stats = getWeaponStats(stack);
            if (stats != null && stats.affixes.removeIf(a -> a.affixId.equals(affixId))) {
                stats.save(stack.m_41784_());
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches with armor checked before weapon, like the other mutators; stacks of neither kind
     * return false.
     */
    public static boolean rerollItem(ItemStack stack, boolean rerollRarity, boolean rerollAffix) {
        if (isArmor(stack)) {
            return rerollArmorStats(stack, rerollRarity, rerollAffix);
        } else if (isWeapon(stack)) {
            return rerollWeaponStats(stack, rerollRarity, rerollAffix);
        }
        return false;
    }

    /**
     * Both rarity and affix configs must be loaded, or nothing changes. Base damage is refreshed
     * and the stats saved even when both flags are false.
     */
    private static boolean rerollWeaponStats(ItemStack stack, boolean rerollRarity, boolean rerollAffix) {
        if (ConfigManager.RARITY_CONFIG == null || ConfigManager.AFFIX_CONFIG == null) return false;
        
        WeaponStats stats = getWeaponStats(stack);
        // Falls back to fresh stats when none loaded, so the reroll still writes a full record.
        if (stats == null) stats = new WeaponStats();

        // The item's registry id selects the per-item rule from WEAPON_CONFIG.item_rules. That
        // rule shapes both the rarity range and the affix pool.
        String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        var rule = (ConfigManager.WEAPON_CONFIG != null && ConfigManager.WEAPON_CONFIG.item_rules != null) 
                ? ConfigManager.WEAPON_CONFIG.item_rules.get(itemId) : null;

        // Holds the current rarity when rarity is not rerolled. If the stored id is unknown this
        // is null, and the affix reroll below is then skipped.
        RarityConfig.RarityEntry rarity = ConfigManager.getRarity(stats.rarityId);

        if (rerollRarity) {
            // A weighted pick from the whole table is made first; the rule below may replace it.
            List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.RARITY_CONFIG.rarities);
            RarityConfig.RarityEntry newRarity = pickWeightedRarity(rarityPool);

            if (rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty()) {
                // A single min_rarity entry pins the rarity to that id. If the id is not in the
                // table, the weighted pick stands.
                if (rule.min_rarity.size() == 1) {
                    String targetId = rule.min_rarity.get(0);
                    for (RarityConfig.RarityEntry r : ConfigManager.RARITY_CONFIG.rarities) {
                        if (r.id.equals(targetId)) {
                            newRarity = r;
                            break;
                        }
                    }
                } else {
                    // With two or more entries, only the first and last ids matter; they bound an
                    // inclusive range by position in the rarity table. Example: table [common,
                    // rare, epic, legendary] and rule [legendary, rare] give indices 3 and 1.
                    // These are swapped, and a weighted pick is made among rare, epic and
                    // legendary. If either id is missing, the full-table pick is kept.
                    String minId = rule.min_rarity.get(0);
                    String maxId = rule.min_rarity.get(rule.min_rarity.size() - 1);
                    int minIndex = -1, maxIndex = -1;
                    for (int i = 0; i < ConfigManager.RARITY_CONFIG.rarities.size(); i++) {
                        RarityConfig.RarityEntry r = ConfigManager.RARITY_CONFIG.rarities.get(i);
                        if (r.id.equals(minId)) minIndex = i;
                        if (r.id.equals(maxId)) maxIndex = i;
                    }
                    if (minIndex >= 0 && maxIndex >= 0) {
                        if (minIndex > maxIndex) { int tmp = minIndex; minIndex = maxIndex; maxIndex = tmp; }
                        List<RarityConfig.RarityEntry> ranged = new ArrayList<>();
                        for (int i = minIndex; i <= maxIndex && i < ConfigManager.RARITY_CONFIG.rarities.size(); i++) {
                            ranged.add(ConfigManager.RARITY_CONFIG.rarities.get(i));
                        }
                        if (!ranged.isEmpty()) newRarity = pickWeightedRarity(ranged);
                    }
                }
            }
            rarity = newRarity;
            stats.rarityId = rarity.id;
        }

        // Base damage is reread from the item every reroll, independent of both flags.
        stats.baseDamage = WeaponEventHandler.getBaseItemDamage(stack);

        if (rerollAffix && rarity != null) {
            stats.affixes.clear();
            // The count is uniform over [min_affixes, max_affixes]. For example, min 1 and max 3
            // give 1 + nextInt(3), which is 1, 2 or 3.
            int affixCount = rarity.min_affixes + RANDOM.nextInt(rarity.max_affixes - rarity.min_affixes + 1);
            
            // A copy of the configured list, so the removals below never alter ConfigManager's
            // table.
            List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.AFFIX_CONFIG.affixes);
            if (rule != null && rule.blocked_affixes != null) {
                availableAffixes.removeIf(a -> rule.blocked_affixes.contains(a.id));
            }
            // Forced affixes are resolved through getAffix rather than the filtered pool, so a
            // forced id is added even if it is also blocked. Each is added at level 1, counts
            // toward affixCount and is removed from the pool so it cannot be drawn again.
            if (rule != null && rule.forced_affixes != null) {
                for (String forcedId : rule.forced_affixes) {
                    AffixConfig.AffixEntry forcedConf = ConfigManager.getAffix(forcedId);
                    if (forcedConf != null) {
                        stats.affixes.add(new WeaponStats.AffixInstance(forcedConf.id, 1));
                        availableAffixes.removeIf(a -> a.id.equals(forcedConf.id));
                    }
                }
            }
            // Forced affixes can exceed the rolled count. Example: count 2 with 3 forced gives
            // remaining -1, which Math.max turns into zero draws. With count 3 and 1 forced, two
            // random affixes follow.
            int remaining = affixCount - stats.affixes.size();
            // Each drawn affix is removed from the pool, so no id repeats, and the loop stops
            // early once the pool runs dry.
            for (int i = 0; i < Math.max(0, remaining) && !availableAffixes.isEmpty(); i++) {
                AffixConfig.AffixEntry affix = pickWeightedAffix(availableAffixes);
                stats.affixes.add(new WeaponStats.AffixInstance(affix.id, 1));
                availableAffixes.remove(affix);
            }
        }

        // Saved unconditionally, so the refreshed base damage persists even without a reroll.
        stats.save(stack.m_41784_());
        return true;
    }

    /**
     * Armor twin of rerollWeaponStats. It uses the armor rarity and affix tables, ARMOR_CONFIG
     * rules and getArmorAffix for forced affixes. It refreshes baseArmor instead of base damage,
     * with the same range, count and forced-affix logic.
     */
    private static boolean rerollArmorStats(ItemStack stack, boolean rerollRarity, boolean rerollAffix) {
        if (ConfigManager.ARMOR_RARITY_CONFIG == null || ConfigManager.ARMOR_AFFIX_CONFIG == null) return false;
        
        ArmorStats stats = getArmorStats(stack);
        if (stats == null) stats = new ArmorStats();

        String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        var rule = (ConfigManager.ARMOR_CONFIG != null && ConfigManager.ARMOR_CONFIG.item_rules != null) 
                ? ConfigManager.ARMOR_CONFIG.item_rules.get(itemId) : null;

        // Holds the current armor rarity when rarity is not rerolled; null here skips the affix
        // reroll.
        RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(stats.rarityId);

        if (rerollRarity) {
            List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.ARMOR_RARITY_CONFIG.rarities);
            RarityConfig.RarityEntry newRarity = pickWeightedRarity(rarityPool);

            if (rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty()) {
                if (rule.min_rarity.size() == 1) {
                    String targetId = rule.min_rarity.get(0);
                    for (RarityConfig.RarityEntry r : ConfigManager.ARMOR_RARITY_CONFIG.rarities) {
                        if (r.id.equals(targetId)) {
                            newRarity = r;
                            break;
                        }
                    }
                } else {
                    String minId = rule.min_rarity.get(0);
                    String maxId = rule.min_rarity.get(rule.min_rarity.size() - 1);
                    int minIndex = -1, maxIndex = -1;
                    for (int i = 0; i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++) {
                        RarityConfig.RarityEntry r = ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i);
                        if (r.id.equals(minId)) minIndex = i;
                        if (r.id.equals(maxId)) maxIndex = i;
                    }
                    if (minIndex >= 0 && maxIndex >= 0) {
                        if (minIndex > maxIndex) { int tmp = minIndex; minIndex = maxIndex; maxIndex = tmp; }
                        List<RarityConfig.RarityEntry> ranged = new ArrayList<>();
                        for (int i = minIndex; i <= maxIndex && i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++) {
                            ranged.add(ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i));
                        }
                        if (!ranged.isEmpty()) newRarity = pickWeightedRarity(ranged);
                    }
                }
            }
            rarity = newRarity;
            stats.rarityId = rarity.id;
        }

        // Base armor is reread from the item every reroll, whatever the flags are.
        stats.baseArmor = ArmorEventHandler.getBaseArmor(stack);

        if (rerollAffix && rarity != null) {
            stats.affixes.clear();
            // Same uniform count over [min_affixes, max_affixes] as for weapons, using the armor
            // rarity's bounds.
            int affixCount = rarity.min_affixes + RANDOM.nextInt(rarity.max_affixes - rarity.min_affixes + 1);
            
            List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.ARMOR_AFFIX_CONFIG.affixes);
            if (rule != null && rule.blocked_affixes != null) {
                availableAffixes.removeIf(a -> rule.blocked_affixes.contains(a.id));
            }
            if (rule != null && rule.forced_affixes != null) {
                for (String forcedId : rule.forced_affixes) {
                    AffixConfig.AffixEntry forcedConf = ConfigManager.getArmorAffix(forcedId);
                    if (forcedConf != null) {
                        stats.affixes.add(new ArmorStats.AffixInstance(forcedConf.id, 1));
                        availableAffixes.removeIf(a -> a.id.equals(forcedConf.id));
                    }
                }
            }
            int remaining = affixCount - stats.affixes.size();
            for (int i = 0; i < Math.max(0, remaining) && !availableAffixes.isEmpty(); i++) {
                AffixConfig.AffixEntry affix = pickWeightedAffix(availableAffixes);
                stats.affixes.add(new ArmorStats.AffixInstance(affix.id, 1));
                availableAffixes.remove(affix);
            }
        }

        stats.save(stack.m_41784_());
        return true;
    }

    /**
     * Draws r in [0, total) and returns the first entry whose running weight sum exceeds r.
     * Example: weights 60, 30, 10 give a total of 100; r = 75 passes 60 but falls under 90, so the
     * second entry wins. A non-positive total returns the first entry, or null for an empty list.
     * The closing line also falls back to the first entry.
     */
    private static RarityConfig.RarityEntry pickWeightedRarity(List<RarityConfig.RarityEntry> list) {
        int totalWeight = list.stream().mapToInt(r -> r.weight).sum();
        if (totalWeight <= 0) return list.isEmpty() ? null : list.get(0);
        int r = RANDOM.nextInt(totalWeight);
        int current = 0;
        for (RarityConfig.RarityEntry entry : list) {
            current += entry.weight;
            if (r < current) return entry;
        }
        return list.get(0);
    }

    /**
     * Same cumulative-weight draw as pickWeightedRarity, applied to affix weights, with the same
     * first-entry fallback.
     */
    private static AffixConfig.AffixEntry pickWeightedAffix(List<AffixConfig.AffixEntry> list) {
        int totalWeight = list.stream().mapToInt(a -> a.weight).sum();
        if (totalWeight <= 0) return list.isEmpty() ? null : list.get(0);
        int r = RANDOM.nextInt(totalWeight);
        int current = 0;
        for (AffixConfig.AffixEntry entry : list) {
            current += entry.weight;
            if (r < current) return entry;
        }
        return list.get(0);
    }
}
