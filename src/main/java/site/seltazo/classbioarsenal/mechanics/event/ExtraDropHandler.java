/*
 * Handles each death of a mob that has entity data and sits in a ServerLevel. It walks the extra
 * drop rules listed for that mob's id, and every rule that matches drops its items, adds extra
 * experience and runs its commands, in that order. matches, dropItem and runCommand take their
 * random rolls from one shared Random, so a rule's chance and each item's own chance are separate
 * rolls. Any part of a rule left null is skipped.
 */
package site.seltazo.classbioarsenal.mechanics.event;

import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.api.MechanicsAPI;
import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.entity.AffixInstance;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;

/**
 * Applies the extra drop rules (drops/*.json and a mob config's extra_drops) when a mob with
 * entity data dies. Runs last and never for a death that was cancelled, so a resurrect drops
 * nothing.
 */
@Mod.EventBusSubscriber(modid = "classbioarsenal")
public class ExtraDropHandler {

    /**
     * Unseeded and shared by every roll in this class.
     */
    private static final Random RANDOM = new Random();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        // Both tests must pass. The pattern match also binds serverLevel for the experience orbs
        // and the command source.
        if (mob.m_9236_().f_46443_ || !(mob.m_9236_() instanceof ServerLevel serverLevel))
            return;

        // A mob without entity data gets nothing, and its rules are never looked up.
        EntityData data = MechanicsAPI.getEntityData(mob);
        if (data == null)
            return;

        // May be null or a non-player; runCommand then falls back to the server source.
        Entity killer = event.getSource().m_7639_();
        // Every rule is tested on its own, so several rules can match one death and each adds its
        // own drops.
        for (EntityConfig.ExtraDropRule rule : MechanicsAPI.getExtraDropRules(MechanicsAPI.getEntityId(mob))) {
            if (!matches(rule, data))
                continue;

            if (rule.items != null) {
                for (EntityConfig.ExtraDropItem drop : rule.items) {
                    dropItem(mob, drop);
                }
            }

            // A null or non-positive amount adds no experience.
            if (rule.extra_experience != null && rule.extra_experience > 0) {
                ExperienceOrb.m_147082_(serverLevel, mob.m_20182_(), rule.extra_experience);
            }

            if (rule.commands != null) {
                for (EntityConfig.CommandAction action : rule.commands) {
                    // Commands run in list order, each with its own source.
                    runCommand(serverLevel.m_7654_(), mob, killer, action);
                }
            }
        }
    }

    /**
     * Chance, then the level range, then every required affix (present, within its level range).
     * Absent parts of a rule always pass.
     */
    private static boolean matches(EntityConfig.ExtraDropRule rule, EntityData data) {
        // nextDouble lies in [0, 1), and the rule fails when the roll is at least the chance. With
        // chance 0.25, a roll of 0.3 fails and 0.1 passes; 1.0 always passes and 0 never does. The
        // roll is made before the level checks, so it is spent even when those checks fail later.
        if (rule.chance != null && RANDOM.nextDouble() >= rule.chance)
            return false;

        if (rule.entity_level != null) {
            // Both bounds are inclusive: with min 5 and max 10, levels 5 and 10 match, while 4 and
            // 11 do not.
            if (rule.entity_level.min != null && data.getLevel() < rule.entity_level.min)
                return false;
            if (rule.entity_level.max != null && data.getLevel() > rule.entity_level.max)
                return false;
        }

        if (rule.required_affixes != null) {
            for (EntityConfig.AffixCondition cond : rule.required_affixes) {
                // One missing affix fails the whole rule.
                AffixInstance affix = data.getAffix(cond.affix_id);
                if (affix == null)
                    return false;
                if (cond.min_level != null && affix.getLevel() < cond.min_level)
                    return false;
                if (cond.max_level != null && affix.getLevel() > cond.max_level)
                    return false;
            }
        }
        return true;
    }

    /**
     * The count is uniform over min_count..max_count; either bound defaults to 1. Unknown item ids
     * are skipped.
     */
    private static void dropItem(LivingEntity mob, EntityConfig.ExtraDropItem drop) {
        // A missing item id or a failed per-item roll drops nothing.
        if (drop.item == null || (drop.chance != null && RANDOM.nextDouble() >= drop.chance))
            return;

        ResourceLocation id = ResourceLocation.m_135820_(drop.item);
        // A null from either the parse or the registry lookup skips the drop.
        Item item = id != null ? ForgeRegistries.ITEMS.getValue(id) : null;
        if (item == null)
            return;

        int min = drop.min_count != null ? drop.min_count : 1;
        // max is raised to at least min. min 2 and max 5 give nextInt(4), so 0..3, and counts
        // 2..5. min 3 with no max gives max(3, 1) = 3, so exactly 3.
        int max = Math.max(min, drop.max_count != null ? drop.max_count : 1);
        int count = min + RANDOM.nextInt(max - min + 1);
        // A min of 0 or below can produce a count of zero or less. For example, min 0 and max 2
        // give 0..2, and a 0 drops nothing.
        if (count > 0) {
            mob.m_19983_(new ItemStack(item, count));
        }
    }

    /**
     * "player" runs as the killing player (permission 4 with as_op); anything else, or no player
     * killer, runs as the server. The source sits at the mob unless x, y or z is given.
     */
    private static void runCommand(MinecraftServer server, LivingEntity mob, Entity killer, EntityConfig.CommandAction action) {
        if (action.command == null || action.command.isEmpty())
            return;

        CommandSourceStack source;
        // Needs type "player" and a killer that is a Player. A null killer or any other type runs
        // as the server.
        if ("player".equals(action.type) && killer instanceof Player player) {
            source = player.m_20203_();
            // Only an explicit true raises the level to 4. Null or false keeps the player's own
            // permission level.
            if (Boolean.TRUE.equals(action.as_op))
                source = source.m_81325_(4);
        } else {
            source = server.m_129893_();
        }

        Vec3 pos = mob.m_20182_();
        // Each axis is resolved separately: x "10" with y and z absent gives x = 10, while y and z
        // come from the mob.
        source = source.m_81348_(new Vec3(coord(action.x, pos.f_82479_), coord(action.y, pos.f_82480_), coord(action.z, pos.f_82481_)));
        server.m_129892_().m_230957_(source, action.command);
    }

    private static double coord(String value, double mobCoord) {
        // Blank text or text that does not parse falls back to the mob's coordinate. Relative
        // notation such as "~1" fails parseDouble, so it too yields the mob's coordinate.
        if (value == null || value.isBlank())
            return mobCoord;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return mobCoord;
        }
    }
}
