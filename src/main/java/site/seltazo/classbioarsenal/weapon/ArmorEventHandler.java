/*
 * Gives armor pieces a rarity, a set of leveled affixes and a level, all kept in the stack's NBT
 * through ArmorStats, and applies those affixes through Forge events. Once per second, player
 * ticks roll a piece's stats the first time it is seen and then apply regen and repair. XP pickups
 * split the orb's value over the worn valid pieces, and checkLevelUp turns that XP into levels and
 * bonus rolls. Attribute events add speed and armor modifiers, and hurt events reduce damage for a
 * wearer and amplify it for an attacking wearer. Effects that deal damage or add effects run
 * inside RecursionGuard, so a guarded block reached again while one is still running is skipped.
 */
package site.seltazo.classbioarsenal.weapon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.util.RecursionGuard;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.ArmorSystemConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

@Mod.EventBusSubscriber(modid = "classbioarsenal")
public class ArmorEventHandler {
    /**
     * Shared by every roll in this class: rarity and affix picks, level-up bonuses, dodge and
     * on-hit chances. The UUID table below is indexed by the slot index in the order of its
     * labels, so each armor slot's speed modifier has a fixed identity.
     */
    private static final Random RANDOM = new Random();
    // 用于区分盔甲属性修饰符的UUID
    private static final UUID[] ARMOR_MODIFIER_UUIDS = {
        UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"), // Boots
        UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"), // Leggings
        UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"), // Chest
        UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")  // Head
    };

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            // 每秒只处理一次（20 ticks），以提高效率
            if (event.player.f_19797_ % 20 != 0) {
                return;
            }

            Player player = event.player;
            
            // 遍历装备栏
            for (ItemStack stack : player.m_6168_()) {
                if (isValidArmor(stack)) {
                    // Initialization must come first: applyPassiveEffects returns early when the
                    // stack has no saved stats, so a piece seen for the first time still gets its
                    // effects in this same pass.
                    initializeArmorIfNeeded(stack);
                    applyPassiveEffects(player, stack);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onXpPickup(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        List<ItemStack> validArmor = new ArrayList<>();
        for (ItemStack stack : player.m_6168_()) {
            if (isValidArmor(stack)) {
                validArmor.add(stack);
            }
        }

        if (!validArmor.isEmpty() && ConfigManager.ARMOR_LEVELING_CONFIG != null) {
            int totalXp = event.getOrb().m_20801_();
            // Each valid piece gets an equal integer share, at least 1. For example, 7 XP over 3
            // pieces gives 2 each, and 1 XP over 4 pieces gives 1 each. The event is not changed,
            // so this XP comes on top of the normal pickup, and pieces that have no stats yet get
            // nothing.
            int splitXp = Math.max(1, totalXp / validArmor.size());

            for (ItemStack stack : validArmor) {
                ArmorStats stats = ArmorStats.load(stack.m_41783_());
                if (stats != null) {
                    stats.xp += splitXp;
                    checkLevelUp(stats, stack, player);
                    // Saved after the level-up check, so the new level, the leftover XP and any
                    // affix changes are written together.
                    stats.save(stack.m_41784_());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemAttributeModifier(ItemAttributeModifierEvent event) {
        // 处理如 SPEED 等影响属性的词缀
        ItemStack stack = event.getItemStack();
        if (isValidArmor(stack) && event.getSlotType().m_20743_() == EquipmentSlot.Type.ARMOR) {
            // Modifiers are added only when the item is an ArmorItem worn in its own slot, so an
            // allow-listed item that is not an ArmorItem never gets them here.
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != event.getSlotType()) return;

            ArmorStats stats = ArmorStats.load(stack.m_41783_());
            if (stats == null) return;

            // 处理 SPEED 词缀
            double speedBonus = getAffixValue(stats, "SPEED");
            // The affix value is a percentage turned into a fraction for MULTIPLY_TOTAL, so 10
            // becomes 0.10, a 10% increase of the total. Neither affix here is scaled by the
            // rarity multiplier.
            if (speedBonus > 0) {
                event.addModifier(Attributes.f_22279_,
                    new AttributeModifier(ARMOR_MODIFIER_UUIDS[event.getSlotType().m_20749_()], "Armor Speed", speedBonus / 100.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }

            // 处理 ARMOR_BOOST 词缀
            double armorBoost = getAffixValue(stats, "ARMOR_BOOST");
            if (armorBoost > 0) {
                // A name-based UUID built from "ArmorBoost-" plus the slot name always comes out
                // the same for the same slot, so each slot keeps one stable identity for its flat
                // armor bonus.
                event.addModifier(Attributes.f_22284_,
                    new AttributeModifier(UUID.nameUUIDFromBytes(("ArmorBoost-" + event.getSlotType().m_20751_()).getBytes()), "Armor Boost", armorBoost, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /**
     * Has two independent halves: the defender half when the hurt entity is a player, and the
     * attacker half when the source entity is a player. In a hit between two players both run, and
     * the attacker half reads the amount the defender half has already set.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // 处理防御时的词缀（减伤、闪避、免疫、反击等）
        if (event.getEntity() instanceof Player player) {
            double totalDamage = event.getAmount();
            boolean dodgeTriggered = false;

            for (ItemStack stack : player.m_6168_()) {
                if (isValidArmor(stack)) {
                    ArmorStats stats = ArmorStats.load(stack.m_41783_());
                    if (stats == null) continue;

                    RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(stats.rarityId);
                    double rarityMultiplier = rarity != null ? rarity.stat_multiplier : 1.0;

                    // 闪避判定
                    double dodgeChance = getAffixValue(stats, "DODGE");
                    // Dodge is checked before anything else on each piece. A success breaks out of
                    // the loop, so the remaining pieces add no reduction and no reactive effects.
                    if (dodgeChance > 0 && RANDOM.nextDouble() * 100 < dodgeChance) {
                        dodgeTriggered = true;
                        break; // 成功闪避，无需检查其他盔甲
                    }

                    // 灵魂免疫判定
                    double soulImmune = getAffixValue(stats, "SOUL_IMMUNE");
                    String msgId = event.getSource().m_19385_();
                    // Returning here cancels the hit and also skips the attacker half of this
                    // handler.
                    if (soulImmune > 0 && (msgId.equals("magic") || msgId.equals("indirectMagic"))) {
                        event.setCanceled(true);
                        return; // 免疫魔法伤害，直接取消事件
                    }

                    // 重甲固定减免 (玩家防御)
                    double heavyArmor = getAffixValue(stats, "HEAVY_ARMOR") * rarityMultiplier;
                    if (heavyArmor > 0) {
                        totalDamage -= heavyArmor;
                    }

                    // 限制伤害/固定伤害 (玩家防御)
                    double fixedDamage = getAffixValue(stats, "FIXED_DAMAGE") * rarityMultiplier;
                    // A hit of up to 8 times the fixed value is set to that value. With a fixed
                    // value of 2, a 12 damage hit becomes 2 and a 20 damage hit stays 20. A 1
                    // damage hit is raised to 2. The pieces are processed in order, so a later
                    // piece's reduction applies after an earlier piece's cap.
                    if (fixedDamage > 0 && totalDamage <= fixedDamage * 8) {
                        totalDamage = fixedDamage;
                    }
                    double damageLimit = getAffixValue(stats, "DAMAGE_LIMIT") * rarityMultiplier;
                    if (damageLimit > 0 && totalDamage > damageLimit) {
                        totalDamage = damageLimit;
                    }

                    // 反伤与反应类效果
                    Entity attacker = event.getSource().m_7639_();
                    if (attacker instanceof LivingEntity livingAttacker) {
                        // Gets event.getAmount(), which is the incoming damage before this
                        // handler's reductions, because setAmount is only called after the loop.
                        // The guard stops thorns damage dealt to an attacking player from starting
                        // that player's own reactive effects in turn.
                        RecursionGuard.execute(() -> applyReactiveEffects(player, livingAttacker, stats, event.getAmount()));
                    }
                }
            }

            if (dodgeTriggered) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237115_("classbioarsenal.message.dodged").m_130940_(ChatFormatting.AQUA), true);
                return;
            }

            // Flat reductions from several pieces can push the total below zero.
            if (totalDamage < 0) totalDamage = 0;
            event.setAmount((float) totalDamage);
        }

        // 处理攻击时的词缀（增幅、流血等）
        if (event.getSource().m_7639_() instanceof Player attacker) {
            double extraDamage = 0;
            double damageMultiplier = 1.0;
            double selfDamage = 0;

            for (ItemStack stack : attacker.m_6168_()) {
                if (isValidArmor(stack)) {
                    ArmorStats stats = ArmorStats.load(stack.m_41783_());
                    if (stats == null) continue;

                    // 血怒判定
                    double berserk = getAffixValue(stats, "BERSERK");
                    if (berserk > 0) {
                        extraDamage += berserk;
                        // Each piece with BERSERK adds 1% of max health as self-damage. With 20
                        // max health and two such pieces, that is 0.4.
                        selfDamage += attacker.m_21233_() * 0.01; // 1% 最大生命值自伤
                    }

                    // 攻击增幅
                    double attackBoost = getAffixValue(stats, "ATTACK_BOOST");
                    if (attackBoost > 0) {
                        extraDamage += attackBoost;
                    }

                    // 全局增伤
                    double finalDamage = getAffixValue(stats, "FINAL_DAMAGE");
                    if (finalDamage > 0) {
                        damageMultiplier += finalDamage / 100.0;
                    }

                    // 流血 (触发阈值)
                    double bleed = getAffixValue(stats, "BLEED_ON_HIT");
                    if (bleed > 0 && RANDOM.nextDouble() * 100 < bleed) {
                        LivingEntity target = event.getEntity();
                        // Adds a 60-tick effect at amplifier 0. If this hit is itself being
                        // handled inside a guarded block, the guard skips the effect.
                        RecursionGuard.execute(() -> target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0)));
                    }
                }
            }

            if (extraDamage > 0 || damageMultiplier > 1.0) {
                // The flat bonus is added before the multiplier. For 6 base damage, 2 extra damage
                // and a multiplier of 1.25, the result is (6 + 2) × 1.25 = 10. Any BERSERK value
                // makes extraDamage positive, so self-damage always goes through this branch.
                float newAmount = (event.getAmount() + (float) extraDamage) * (float) damageMultiplier;
                event.setAmount(newAmount);

                if (selfDamage > 0) {
                    float finalSelfDamage = (float) selfDamage;
                    // Skipped when this hit already happens inside a guarded block, for example a
                    // thorns hit dealt to this player.
                    RecursionGuard.execute(() -> attacker.m_6469_(attacker.m_269291_().m_269425_(), finalSelfDamage));
                }
            }
        }
    }

    private static void applyPassiveEffects(Player player, ItemStack stack) {
        ArmorStats stats = ArmorStats.load(stack.m_41783_());
        if (stats == null) return;

        RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(stats.rarityId);
        // Regen and repair are scaled by the rarity multiplier. A missing rarity counts as 1.0.
        double rarityMultiplier = rarity != null ? rarity.stat_multiplier : 1.0;

        // 回复 (Regen)
        double regen = getAffixValue(stats, "REGEN") * rarityMultiplier;
        if (regen > 0) {
            double interval = 1.0; // 默认间隔
            
            // 尝试从配置中获取间隔，如果没有则使用默认值
            AffixConfig.AffixEntry conf = ConfigManager.getArmorAffix("REGEN");
            // Each affix's interval comes from its own config params, in seconds, with 1 second as
            // the default. It is turned into ticks and kept at least 1.
            if (conf != null && conf.params != null && conf.params.containsKey("interval_seconds")) {
                interval = conf.params.get("interval_seconds").doubleValue();
            }

            int ticks = (int) (interval * 20);
            if (ticks < 1) ticks = 1; // 至少每tick
            
            // This method is only reached on ticks that are multiples of 20, so the effective
            // period is the least common multiple with 20. A 30-tick interval (1.5 s) fires every
            // 60 ticks, and a 10-tick interval fires every 20.
            if (player.f_19797_ % ticks == 0) {
                player.m_5634_((float) regen);
            }
        }

        // 自动修复 (Repair)
        double repair = getAffixValue(stats, "REPAIR") * rarityMultiplier;
        if (repair > 0) {
            double interval = 1.0;
            AffixConfig.AffixEntry conf = ConfigManager.getArmorAffix("REPAIR");
            if (conf != null && conf.params != null && conf.params.containsKey("interval_seconds")) {
                interval = conf.params.get("interval_seconds").doubleValue();
            }
            
            int ticks = (int) (interval * 20);
            if (ticks < 1) ticks = 1;

            if (player.f_19797_ % ticks == 0 && stack.m_41768_()) {
                // The repair amount is cast to int before the subtraction, so 1.8 repairs 1 and
                // any value under 1 repairs nothing.
                stack.m_41721_(stack.m_41773_() - (int)repair);
            }
        }
    }

    /**
     * Runs once per valid, non-dodging piece whose wearer was hit by a living attacker. The SLOW,
     * STUN, EXPLOSIVE and SHOCK values are percent chances without rarity scaling, and only THORNS
     * is scaled.
     */
    private static void applyReactiveEffects(Player defender, LivingEntity attacker, ArmorStats stats, double damage) {
        RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(stats.rarityId);
        double rarityMultiplier = rarity != null ? rarity.stat_multiplier : 1.0;

        // 反伤 (Thorns)
        double thorns = getAffixValue(stats, "THORNS") * rarityMultiplier;
        if (thorns > 0) {
            // Thorns returns a percentage of the incoming damage. With 10 damage, a thorns value
            // of 20 and a multiplier of 1.5, the percentage is 30, so 3 damage is returned.
            attacker.m_6469_(defender.m_269291_().m_269374_(defender), (float) (damage * (thorns / 100.0)));
        }

        // 减速反击 (Slow)
        double slow = getAffixValue(stats, "SLOW");
        if (slow > 0 && RANDOM.nextDouble() * 100 < slow) {
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        }

        // 眩晕 (Stun)
        double stun = getAffixValue(stats, "STUN");
        if (stun > 0 && RANDOM.nextDouble() * 100 < stun) {
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
        }

        // 爆炸 (Explosive)
        double explosive = getAffixValue(stats, "EXPLOSIVE");
        if (explosive > 0 && RANDOM.nextDouble() * 100 < explosive) {
            // An explosion of power 2 at the defender's position. With ExplosionInteraction.NONE
            // it does not break blocks.
            defender.m_9236_().m_254849_(defender, defender.m_20185_(), defender.m_20186_(), defender.m_20189_(), 2.0f, Level.ExplosionInteraction.NONE);
        }

        // 击飞 (Shock)
        double shock = getAffixValue(stats, "SHOCK");
        if (shock > 0 && RANDOM.nextDouble() * 100 < shock) {
            // Searches a box grown by 3 blocks around the defender. Every living entity in it
            // except the defender and the attacker takes 4 damage and is knocked back with
            // strength 0.5.
            List<LivingEntity> entities = defender.m_9236_().m_45976_(LivingEntity.class, defender.m_20191_().m_82400_(3.0));
            for (LivingEntity e : entities) {
                if (e != defender && e != attacker) {
                    e.m_6469_(defender.m_269291_().m_269425_(), 4.0f);
                    e.m_147240_(0.5, defender.m_20185_() - e.m_20185_(), defender.m_20189_() - e.m_20189_());
                }
            }
        }
    }

    public static void checkLevelUp(ArmorStats stats, ItemStack stack, Player player) {
        if (ConfigManager.ARMOR_LEVELING_CONFIG == null) return;
        if (stats.level >= ConfigManager.ARMOR_LEVELING_CONFIG.max_level) return;

        // Level 1 reads xp_curve[0], and levels past the end of the curve reuse its last entry.
        // With the curve [100, 200], level 3 reads index min(2, 1) = 1, so it needs 200. The level
        // must be at least 1 and the curve must not be empty.
        int requiredIndex = Math.min(stats.level - 1, ConfigManager.ARMOR_LEVELING_CONFIG.xp_curve.size() - 1);
        int required = ConfigManager.ARMOR_LEVELING_CONFIG.xp_curve.get(requiredIndex);
        
        if (stats.xp >= required) {
            stats.level++;
            stats.xp -= required;
            if (player != null) player.m_5661_(Component.m_237110_("classbioarsenal.message.armor_levelup", stats.level).m_130940_(ChatFormatting.GREEN), true);
            handleLevelUpBonuses(stats);
            // Leftover XP is checked again, so one large gain can grant several levels, each with
            // its own bonus roll, until max_level or the XP runs short.
            checkLevelUp(stats, stack, player); // 递归检查升级
        }
    }

    private static void handleLevelUpBonuses(ArmorStats stats) {
        if (ConfigManager.ARMOR_LEVELING_CONFIG == null) return;
        
        // Unlock chances are keyed by the new level as a string. The upgrade roll is made only
        // when there is no unlock chance for the level or the unlock roll fails, so each level
        // grants at most one bonus.
        Double unlockChance = ConfigManager.ARMOR_LEVELING_CONFIG.affix_unlock_chance.get(String.valueOf(stats.level));
        if (unlockChance != null && RANDOM.nextDouble() < unlockChance) {
            // 解锁新词缀
            List<AffixConfig.AffixEntry> available = ConfigManager.ARMOR_AFFIX_CONFIG.affixes.stream()
                .filter(a -> stats.affixes.stream().noneMatch(existing -> existing.affixId.equals(a.id)))
                .toList();
            // When the piece already has every configured affix, a successful unlock roll grants
            // nothing, and the upgrade roll is not tried.
            if (!available.isEmpty()) {
                AffixConfig.AffixEntry newAffix = pickWeighted(available, a -> a.weight);
                stats.affixes.add(new ArmorStats.AffixInstance(newAffix.id, 1));
            }
        } else if (RANDOM.nextDouble() < ConfigManager.ARMOR_LEVELING_CONFIG.affix_upgrade_chance) {
            // 升级现有词缀
            if (!stats.affixes.isEmpty()) {
                ArmorStats.AffixInstance toUpgrade = stats.affixes.get(RANDOM.nextInt(stats.affixes.size()));
                AffixConfig.AffixEntry conf = ConfigManager.getArmorAffix(toUpgrade.affixId);
                // An affix whose config is missing, or that is already at its max level, stays
                // unchanged, and the level's bonus is used up.
                if (conf != null && toUpgrade.level < conf.max_level) {
                    toUpgrade.level++;
                }
            }
        }
    }

    public static boolean isValidArmor(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (ConfigManager.ARMOR_CONFIG == null) return false;

        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        
        // 检查是否在黑名单中
        if (ConfigManager.ARMOR_CONFIG.blocked_armors.contains(id)) return false;
        
        // 检查是否在白名单中
        if (ConfigManager.ARMOR_CONFIG.allowed_armors.contains(id)) return true;

        return stack.m_41720_() instanceof ArmorItem;
    }

    private static void initializeArmorIfNeeded(ItemStack stack) {
        // 如果已经进行过初始化，则直接返回
        if (ArmorStats.load(stack.m_41783_()) != null) return;
        if (ConfigManager.ARMOR_RARITY_CONFIG == null) return;

        ArmorStats stats = new ArmorStats();
        String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        ArmorSystemConfig.ItemRule rule = null;
        
        if (ConfigManager.ARMOR_CONFIG != null && ConfigManager.ARMOR_CONFIG.item_rules != null) {
            rule = ConfigManager.ARMOR_CONFIG.item_rules.get(itemId);
        }

        // 获取基础稀有度
        List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.ARMOR_RARITY_CONFIG.rarities);
        
        RarityConfig.RarityEntry rarity = pickWeighted(rarityPool, r -> r.weight);
        
        // 应用规则中的稀有度限制
        if (rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty()) {
            // A single ID forces that rarity and keeps the random roll if the ID is not found.
            // With several IDs, only the first and last are used, as an inclusive range of
            // positions in config order, swapped if they are reversed. With rarities [common,
            // rare, epic, legendary] and the rule [legendary, rare], the positions 3 and 1 are
            // swapped, and the pick is weighted among rare, epic and legendary. If either ID is
            // missing, the random roll stands.
            if (rule.min_rarity.size() == 1) {
                // 单个值：直接使用该稀有度（找不到时保留随机结果）
                String targetId = rule.min_rarity.get(0);
                for (RarityConfig.RarityEntry r : ConfigManager.ARMOR_RARITY_CONFIG.rarities) {
                    if (r.id.equals(targetId)) {
                        rarity = r;
                        break;
                    }
                }
            } else {
                // 多个值：以首尾两个ID在配置中的位置作为范围，在范围内按权重选取
                String minId = rule.min_rarity.get(0);
                String maxId = rule.min_rarity.get(rule.min_rarity.size() - 1);
                int minIndex = -1;
                int maxIndex = -1;
                for (int i = 0; i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++) {
                    RarityConfig.RarityEntry r = ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i);
                    if (r.id.equals(minId)) {
                        minIndex = i;
                    }
                    if (r.id.equals(maxId)) {
                        maxIndex = i;
                    }
                }
                if (minIndex >= 0 && maxIndex >= 0) {
                    if (minIndex > maxIndex) {
                        int tmp = minIndex;
                        minIndex = maxIndex;
                        maxIndex = tmp;
                    }
                    List<RarityConfig.RarityEntry> rangedPool = new ArrayList<>();
                    for (int i = minIndex; i <= maxIndex && i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++) {
                        rangedPool.add(ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i));
                    }
                    if (!rangedPool.isEmpty()) {
                        rarity = pickWeighted(rangedPool, r -> r.weight);
                    }
                }
            }
        }
        
        stats.rarityId = rarity.id;
        stats.baseArmor = getBaseArmor(stack);

        // A uniform count from min_affixes to max_affixes inclusive. For a minimum of 1 and a
        // maximum of 3, this is 1 + nextInt(3), giving 1 to 3.
        int affixCount = rarity.min_affixes + RANDOM.nextInt(rarity.max_affixes - rarity.min_affixes + 1);

        // 筛选可用词缀
        List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.ARMOR_AFFIX_CONFIG.affixes);
        if (rule != null) {
            if (rule.blocked_affixes != null && !rule.blocked_affixes.isEmpty()) {
                Iterator<AffixConfig.AffixEntry> it = availableAffixes.iterator();
                while (it.hasNext()) {
                    if (rule.blocked_affixes.contains(it.next().id)) {
                        it.remove();
                    }
                }
            }
            
            // 处理强制词缀
            if (rule.forced_affixes != null) {
                // Forced affixes are looked up directly in the config, so they are added even if
                // the same rule blocks them. They count toward affixCount.
                for (String forcedId : rule.forced_affixes) {
                    AffixConfig.AffixEntry forcedConf = ConfigManager.getArmorAffix(forcedId);
                    if (forcedConf != null) {
                        stats.affixes.add(new ArmorStats.AffixInstance(forcedConf.id, 1));
                        availableAffixes.removeIf(a -> a.id.equals(forcedConf.id)); // Avoid duplicates
                    }
                }
            }
        }

        int remaining = affixCount - stats.affixes.size();
        if (remaining < 0) remaining = 0; // 如果强制词缀超过了最大限制

        // 生成随机词缀
        for (int i = 0; i < remaining && !availableAffixes.isEmpty(); i++) {
            AffixConfig.AffixEntry affix = pickWeighted(availableAffixes, a -> a.weight);
            stats.affixes.add(new ArmorStats.AffixInstance(affix.id, 1));
            availableAffixes.remove(affix); // 选取后移除，确保无重复
        }

        stats.save(stack.m_41784_());
    }

    public static double getBaseArmor(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return armor.m_40404_();
        }
        return 0;
    }

    /**
     * Walks the running total of the weights. For weights [5, 3, 2], the total is 10. A roll of 6
     * is not below 5 but is below 8, so the second item is picked. The total weight must be
     * positive, because Random.nextInt throws otherwise. The final return is reached only if no
     * running total ever goes above r.
     */
    private static <T> T pickWeighted(List<T> list, Function<T, Integer> weightExtractor) {
        int totalWeight = list.stream().mapToInt(weightExtractor::apply).sum();
        int r = RANDOM.nextInt(totalWeight);
        int current = 0;
        for (T item : list) {
            current += weightExtractor.apply(item);
            if (r < current) return item;
        }
        return list.get(0);
    }

    /**
     * Only the first instance with the given ID counts. An ID that is absent, or has no config
     * entry, gives 0. No rarity scaling is applied here, and each caller decides whether to
     * multiply.
     */
    public static double getAffixValue(ArmorStats stats, String affixId) {
        return stats.affixes.stream()
                .filter(a -> a.affixId.equals(affixId))
                .mapToDouble(a -> {
                    AffixConfig.AffixEntry conf = ConfigManager.getArmorAffix(a.affixId);
                    return conf != null ? calculateAffixValue(a, conf) : 0;
                })
                .findFirst()
                .orElse(0);
    }

    public static double calculateAffixValue(ArmorStats.AffixInstance inst, AffixConfig.AffixEntry conf) {
        // Grows in a straight line from min_value at level 1. With min_value 5 and growth 2.5,
        // level 3 gives 5 + 2 × 2.5 = 10.
        return conf.min_value + (inst.level - 1) * conf.growth_per_level;
    }
}
