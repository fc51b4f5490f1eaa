/*
 * Gives weapons persistent, per-stack stats kept in item NBT and applies them through Forge
 * events. Once a second, a player-tick scan rolls stats for each valid weapon in the inventory
 * that has none yet: a weighted rarity, optionally constrained per item, plus a set of affixes. XP
 * pickups add to the stats of the stack read from the player, and a recursive level-up step may
 * then unlock or upgrade affixes. Hurt events rescale player damage by rarity, level and affixes,
 * then trigger follow-up effects. Handlers load a WeaponStats copy from the stack's tag, and only
 * the paths that save it back persist their changes.
 */
package site.seltazo.classbioarsenal.weapon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.util.RecursionGuard;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;
import site.seltazo.classbioarsenal.weapon.config.WeaponSystemConfig;

@Mod.EventBusSubscriber(modid = "classbioarsenal")
public class WeaponEventHandler {
    /**
     * One unseeded generator shared by the rarity, affix-count, affix, critical-hit and lifesteal
     * rolls, so results differ between runs.
     */
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases; keeping one phase stops the scan from
        // running twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;

        // Only check once per second (every 20 ticks)
        if (event.player.f_19797_ % 20 != 0) return;

        Player player = event.player;

        // Scan inventory
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isValidWeapon(stack)) {
                initializeWeaponIfNeeded(stack);
            }
        }
    }

    @SubscribeEvent
    public static void onXpPickup(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        // Only this one stack gains XP; other weapons in the inventory get none.
        if (!isValidWeapon(stack)) return;

        // A null result means the weapon has not been rolled yet, so XP picked up before the next
        // once-a-second scan is lost for that weapon.
        WeaponStats stats = WeaponStats.load(stack.m_41783_());
        if (stats == null) return;
        // Checked before touching XP because checkLevelUp dereferences LEVELING_CONFIG without a
        // null check.
        if (ConfigManager.LEVELING_CONFIG == null) return;

        int xpAmount = event.getOrb().m_20801_();
        stats.xp += xpAmount;

        checkLevelUp(stats, stack, player);
        // Saved after the level-up step so the new level, the XP remainder and any affix changes
        // are all written together.
        stats.save(stack.m_41784_());
    }

    /**
     * Assumes level is at least 1 and xp_curve is non-empty. The curve is indexed by level - 1 and
     * clamped to its last entry, so levels past its end reuse the final cost. With curve [100,
     * 200] and 350 XP at level 1, the first pass reaches level 2 with 250 XP. The next pass uses
     * index 1 (200) and reaches level 3 with 50 XP. The following pass again uses index 1, and 50
     * < 200 stops it.
     */
    public static void checkLevelUp(WeaponStats stats, ItemStack stack, Player player) {
        if (stats.level >= ConfigManager.LEVELING_CONFIG.max_level) return;

        int requiredIndex = Math.min(stats.level - 1, ConfigManager.LEVELING_CONFIG.xp_curve.size() - 1);
        int required = ConfigManager.LEVELING_CONFIG.xp_curve.get(requiredIndex);

        if (stats.xp >= required) {
            stats.level++;
            stats.xp -= required;

            // Player message
            if (player != null) player.m_5661_(Component.m_237110_("classbioarsenal.message.weapon_levelup", stats.level).m_130940_(ChatFormatting.GOLD), true);

            // Handle Affix Unlock / Upgrade
            handleLevelUpBonuses(stats);

            // Check again if overkill XP
            checkLevelUp(stats, stack, player);
        }
    }

    /**
     * The unlock chance is keyed by the new level as a string. A level with no entry, or a failed
     * unlock roll, falls through to the upgrade roll. A successful unlock roll with no affixes
     * left does nothing more.
     */
    private static void handleLevelUpBonuses(WeaponStats stats) {
        // Try unlock
        Double unlockChance = ConfigManager.LEVELING_CONFIG.affix_unlock_chance.get(String.valueOf(stats.level));
        if (unlockChance != null && RANDOM.nextDouble() < unlockChance) {
            // Unlock new affix
            List<AffixConfig.AffixEntry> available = ConfigManager.AFFIX_CONFIG.affixes.stream()
                    .filter(a -> stats.affixes.stream().noneMatch(i -> i.affixId.equals(a.id)))
                    .toList();

            if (!available.isEmpty()) {
                AffixConfig.AffixEntry newAffix = pickWeighted(available, a -> a.weight);
                stats.affixes.add(new WeaponStats.AffixInstance(newAffix.id, 1));
            }
        }
        // Try upgrade existing
        else if (RANDOM.nextDouble() < ConfigManager.LEVELING_CONFIG.affix_upgrade_chance) {
            if (!stats.affixes.isEmpty()) {
                // The pick is uniform, not weighted. If the picked affix is already at its
                // max_level, this level-up grants nothing rather than rerolling.
                WeaponStats.AffixInstance toUpgrade = stats.affixes.get(RANDOM.nextInt(stats.affixes.size()));
                AffixConfig.AffixEntry conf = ConfigManager.getAffix(toUpgrade.affixId);
                if (conf != null && toUpgrade.level < conf.max_level) {
                    toUpgrade.level++;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hits whose source entity is a Player are rescaled; any other damage passes through
        // untouched.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        ItemStack stack = player.m_21205_();
        if (!isValidWeapon(stack)) return;

        WeaponStats stats = WeaponStats.load(stack.m_41783_());
        if (stats == null) return;

        double original = event.getAmount();

        // Base Mult
        RarityConfig.RarityEntry rarity = ConfigManager.getRarity(stats.rarityId);
        // An unknown rarity id leaves the damage unchanged and skips every effect below.
        if (rarity == null) return;

        double multiplier = rarity.stat_multiplier;
        double levelBonus = 0;

        if (ConfigManager.LEVELING_CONFIG != null) {
            levelBonus = (stats.level - 1) * ConfigManager.LEVELING_CONFIG.damage_per_level;
        }

        // The event amount already includes the player's attack:
        // new_damage = (original_total * multiplier) + flat_bonus
        double newDamage = (original * multiplier) + levelBonus;

        // Calculate Other Affixes
        for (WeaponStats.AffixInstance affix : stats.affixes) {
            // Only ATTACK_DAMAGE adds flat damage here; the other affixes are read by id through
            // getAffixValue further down.
            if ("ATTACK_DAMAGE".equals(affix.affixId)) {
                AffixConfig.AffixEntry conf = ConfigManager.getAffix(affix.affixId);
                if (conf != null) newDamage += calculateAffixValue(affix, conf);
            }
        }

        // Critical Hit
        double critRate = getAffixValue(stats, "CRITICAL_RATE");
        // critRate is a percentage, so 25 passes for nextDouble values below 0.25, a 25% chance.
        // CRITICAL_DAMAGE acts as a multiplier, and when it is absent or not positive the fallback
        // is 1.5, so 9.4 becomes 14.1.
        if (critRate > 0 && RANDOM.nextDouble() * 100 < critRate) {
            double critDmg = getAffixValue(stats, "CRITICAL_DAMAGE");
            if (critDmg > 0) {
                newDamage *= critDmg;
            } else {
                newDamage *= 1.5;
            }
        }

        // Set damage
        event.setAmount((float) newDamage);

        // Apply Elemental / Special Effects via Recursion Guard
        double finalNewDamage = newDamage;
        RecursionGuard.execute(() -> {
            // The effects receive the post-crit amount, so lifesteal healing grows with critical
            // hits.
            applyEffects(player, event.getEntity(), stats, finalNewDamage);
        });
    }

    private static void applyEffects(Player attacker, LivingEntity target, WeaponStats stats, double damage) {
        // This runs inside the target's hurt event, after the hit started the target's hurt-invulnerability.
        // f_19802_ is cleared before each extra hit, or the game would drop any hit not above the last one.
        // Fire
        double fire = getAffixValue(stats, "FIRE_DAMAGE");
        // For fire, ice and soul, the affix value itself is the extra damage dealt.
        if (fire > 0) {
            target.m_20254_(3);
            target.f_19802_ = 0;
            target.m_6469_(attacker.m_269291_().m_269387_(), (float) fire);
        }

        // Ice
        double ice = getAffixValue(stats, "ICE_DAMAGE");
        if (ice > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            target.f_19802_ = 0;
            target.m_6469_(attacker.m_269291_().m_269109_(), (float) ice);
        }

        // Soul
        double soul = getAffixValue(stats, "SOUL_DAMAGE");
        if (soul > 0) {
            // The soul bonus only lands on targets whose checked tag set or type string contains
            // "soul"; on any other target this affix does nothing.
            boolean isSoul = target.m_19880_().contains("soul") || target.m_6095_().m_20675_().contains("soul");
            if (isSoul) {
                target.f_19802_ = 0;
                target.m_6469_(attacker.m_269291_().m_269425_(), (float) soul);
            }
        }

        // DPS
        double dot = getAffixValue(stats, "DAMAGE_PER_SECOND");
        // The affix value only gates the effect: any positive value applies the same 60-tick,
        // amplifier-0 effect whatever the affix level.
        if (dot > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
        }

        // Lifesteal
        double lifestealRate = getAffixValue(stats, "LIFESTEAL_RATE");
        // Works like the critical roll, as a percent chance. A missing multiplier defaults to 0.1,
        // so 14.1 damage heals 1.41.
        if (lifestealRate > 0 && RANDOM.nextDouble() * 100 < lifestealRate) {
            double multiplier = getAffixValue(stats, "LIFESTEAL_MULTIPLIER");
            if (multiplier <= 0) multiplier = 0.1;
            attacker.m_5634_((float) (damage * multiplier));
        }

        // Lightburst
        double light = getAffixValue(stats, "LIGHTBURST");
        // As with the damage-per-second affix, only a positive value matters, and both effects
        // always last 40 ticks.
        if (light > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
        }
    }

    public static boolean isValidWeapon(ItemStack stack) {
        // Empty stacks are rejected before the registry lookup, and a missing weapon config
        // rejects everything.
        if (stack.m_41619_()) return false;
        if (ConfigManager.WEAPON_CONFIG == null) return false;

        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // The blocked list is checked first, so an id in both lists is rejected. The allowed list
        // admits items outside the sword, axe and trident classes.
        if (ConfigManager.WEAPON_CONFIG.blocked_weapons.contains(id)) return false;
        if (ConfigManager.WEAPON_CONFIG.allowed_weapons.contains(id)) return true;

        return stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem || stack.m_41720_() instanceof TridentItem;
    }

    private static void initializeWeaponIfNeeded(ItemStack stack) {
        // Existing stats are never rerolled, which keeps rarity and affixes fixed for the stack's
        // lifetime.
        if (WeaponStats.load(stack.m_41783_()) != null) return;
        if (ConfigManager.RARITY_CONFIG == null) return; // Wait for configs

        WeaponStats stats = new WeaponStats();

        // Determine Rarity
        String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        WeaponSystemConfig.ItemRule rule = null;
        if (ConfigManager.WEAPON_CONFIG != null && ConfigManager.WEAPON_CONFIG.item_rules != null) {
            rule = ConfigManager.WEAPON_CONFIG.item_rules.get(itemId);
        }

        List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.RARITY_CONFIG.rarities);

        // Weighted Pick
        RarityConfig.RarityEntry rarity = pickWeighted(rarityPool, r -> r.weight);

        // Enforce min_rarity range if configured
        if (rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty()) {
            // One entry forces that exact rarity regardless of weight. If the id is not in the
            // rarity list, the rolled rarity stands.
            if (rule.min_rarity.size() == 1) {
                // Exact specific rarity
                String targetId = rule.min_rarity.get(0);
                for (RarityConfig.RarityEntry r : ConfigManager.RARITY_CONFIG.rarities) {
                    if (r.id.equals(targetId)) {
                        rarity = r;
                        break;
                    }
                }
            } else {
                // Range: most common to most rare
                String minId = rule.min_rarity.get(0);
                String maxId = rule.min_rarity.get(rule.min_rarity.size() - 1);

                int minIndex = -1;
                int maxIndex = -1;

                for (int i = 0; i < ConfigManager.RARITY_CONFIG.rarities.size(); i++) {
                    RarityConfig.RarityEntry r = ConfigManager.RARITY_CONFIG.rarities.get(i);
                    if (r.id.equals(minId)) minIndex = i;
                    if (r.id.equals(maxId)) maxIndex = i;
                }

                if (minIndex >= 0 && maxIndex >= 0) {
                    if (minIndex > maxIndex) {
                        int tmp = minIndex;
                        minIndex = maxIndex;
                        maxIndex = tmp;
                    }

                    List<RarityConfig.RarityEntry> ranged = new ArrayList<>();
                    for (int i = minIndex; i <= maxIndex && i < ConfigManager.RARITY_CONFIG.rarities.size(); i++) {
                        ranged.add(ConfigManager.RARITY_CONFIG.rarities.get(i));
                    }

                    if (!ranged.isEmpty()) {
                        rarity = pickWeighted(ranged, r -> r.weight);
                    }
                }
            }
        }

        stats.rarityId = rarity.id;

        // Determine Base Damage
        stats.baseDamage = getBaseItemDamage(stack);

        // Determine Affixes Count
        int affixCount = rarity.min_affixes + RANDOM.nextInt((rarity.max_affixes - rarity.min_affixes) + 1);

        // Get Pool
        List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.AFFIX_CONFIG.affixes);

        // Filter blocked
        if (rule != null && rule.blocked_affixes != null && !rule.blocked_affixes.isEmpty()) {
            Iterator<AffixConfig.AffixEntry> it = availableAffixes.iterator();
            while (it.hasNext()) {
                AffixConfig.AffixEntry a = it.next();
                if (rule.blocked_affixes.contains(a.id)) {
                    it.remove();
                }
            }
        }

        // Add forced
        if (rule != null && rule.forced_affixes != null) {
            for (String forcedId : rule.forced_affixes) {
                AffixConfig.AffixEntry forcedConf = ConfigManager.getAffix(forcedId);
                if (forcedConf != null) {
                    stats.affixes.add(new WeaponStats.AffixInstance(forcedConf.id, 1));
                    // Removed from the pool so the random rolls cannot add the same affix a second
                    // time.
                    availableAffixes.removeIf(a -> a.id.equals(forcedConf.id));
                }
            }
        }

        // Roll for remaining slots
        int remaining = affixCount - stats.affixes.size();
        // Forced affixes can outnumber affixCount; then no random rolls happen, and all forced
        // ones are kept anyway.
        if (remaining < 0) remaining = 0;

        for (int i = 0; i < remaining; i++) {
            // A pool smaller than the slot count leaves the weapon with fewer affixes than rolled.
            if (availableAffixes.isEmpty()) break;
            AffixConfig.AffixEntry affix = pickWeighted(availableAffixes, a -> a.weight);
            stats.affixes.add(new WeaponStats.AffixInstance(affix.id, 1));
            availableAffixes.remove(affix); // No duplicates
        }

        // Stats are written only here, after every roll, so an early return above leaves the stack
        // unrolled and the next scan tries again.
        stats.save(stack.m_41784_());
    }

    /**
     * Swords use 4 plus the value read from their tier and axes use 6 plus it, so a tier value of
     * 3 gives a sword 7.0. Tridents get a flat 9, and any other item 1.
     */
    public static double getBaseItemDamage(ItemStack stack) {
        if (stack.m_41720_() instanceof SwordItem sword) {
            return 4.0F + sword.m_43314_().m_6631_();
        }
        if (stack.m_41720_() instanceof AxeItem axe) {
            return 6.0F + axe.m_43314_().m_6631_(); // approximation
        }
        if (stack.m_41720_() instanceof TridentItem) {
            return 9.0;
        }
        return 1.0;
    }

    /**
     * Walks cumulative weights. With weights [60, 30, 10], the total is 100, and r = 75 passes 60
     * and stops at 90, picking the second item. The total weight must be positive, or nextInt
     * throws. The last line returns the first item when the loop picks nothing.
     */
    private static <T> T pickWeighted(List<T> list, Function<T, Integer> weightExtractor) {
        int totalWeight = list.stream().mapToInt(weightExtractor::apply).sum();
        int r = RANDOM.nextInt(totalWeight);
        int current = 0;
        for (T item : list) {
            current += weightExtractor.apply(item);
            if (r < current) return item;
        }
        return list.get(0); // Fallback
    }

    /**
     * Applies the same rarity, level and ATTACK_DAMAGE steps as onLivingHurt to a given base, with
     * no critical roll. An unknown rarity returns base unchanged.
     */
    public static double calculateDamage(ItemStack stack, WeaponStats stats, double base) {
        RarityConfig.RarityEntry rarity = ConfigManager.getRarity(stats.rarityId);
        if (rarity == null) return base;

        // Mult
        double dmg = base * rarity.stat_multiplier;

        if (ConfigManager.LEVELING_CONFIG != null) {
            // Level bonus
            dmg += (stats.level - 1) * ConfigManager.LEVELING_CONFIG.damage_per_level;
        }

        // Flat Affixes
        for (WeaponStats.AffixInstance affix : stats.affixes) {
            if ("ATTACK_DAMAGE".equals(affix.affixId)) {
                AffixConfig.AffixEntry conf = ConfigManager.getAffix(affix.affixId);
                if (conf != null) {
                    dmg += calculateAffixValue(affix, conf);
                }
            }
        }

        return dmg;
    }

    /**
     * Only the first instance with the id counts. A missing affix, or one missing from config,
     * yields 0, which is why callers test for > 0.
     */
    public static double getAffixValue(WeaponStats stats, String affixId) {
        return stats.affixes.stream()
                .filter(a -> a.affixId.equals(affixId))
                .mapToDouble(a -> {
                    AffixConfig.AffixEntry conf = ConfigManager.getAffix(a.affixId);
                    return conf != null ? calculateAffixValue(a, conf) : 0;
                })
                .findFirst()
                .orElse(0);
    }

    /**
     * With min_value 2, growth_per_level 0.5 and level 3, this gives 2 + 2 * 0.5 = 3.0.
     */
    public static double calculateAffixValue(WeaponStats.AffixInstance inst, AffixConfig.AffixEntry conf) {
        // Value = min + (level-1) * growth, so level 1 yields the minimum
        return conf.min_value + ((inst.level - 1) * conf.growth_per_level);
    }

    /**
     * A format's string form is the section sign plus its code, so stripping the sign lets "6" or
     * "c" match case-insensitively. Unknown codes fall back to WHITE.
     */
    public static ChatFormatting getChatFormatting(String code) {
        for (ChatFormatting format : ChatFormatting.values()) {
            if (format.toString().replace("§", "").equalsIgnoreCase(code)) {
                return format;
            }
        }
        return ChatFormatting.WHITE;
    }
}
