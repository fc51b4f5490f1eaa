/*
 * Rewrites client tooltips for items carrying armor or weapon stats. onTooltip decides which kind
 * an item is, and the matching handler builds a fresh list: the item name, a boxed header with
 * rarity, level, XP bar and total damage or armor, the affix section, the remaining original lines
 * and a key hint. It then swaps that list into the event. The affix section is a one-line summary
 * per affix unless the ClientEventHandler key is held, in which case it becomes a paged detail
 * view whose page is chosen by holding Alt, Ctrl or Shift. Shared helpers draw the XP bar and
 * affix lines, look up colours and format values for both kinds.
 */
package site.seltazo.classbioarsenal.weapon;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.LevelingConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

@Mod.EventBusSubscriber(modid = "classbioarsenal", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientGameEvents {

    /**
     * Armor stats are probed first, so a tag carrying both kinds is drawn as armor; when neither
     * load finds data the vanilla tooltip is left untouched.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        
        if (ArmorStats.load(stack.m_41783_()) != null) {
            handleArmorTooltip(event, stack);
        } else if (WeaponStats.load(stack.m_41783_()) == null) {
            return;
        } else {
            handleWeaponTooltip(event, stack);
        }
    }

    private static void handleWeaponTooltip(ItemTooltipEvent event, ItemStack stack) {
        WeaponStats stats = WeaponStats.load(stack.m_41783_());
        if (stats == null) return;
        RarityConfig.RarityEntry rarity = ConfigManager.getRarity(stats.rarityId);
        // An unknown rarity id returns without changes, leaving the vanilla tooltip instead of a
        // box with no colour to draw it in.
        if (rarity == null) return;

        List<Component> tooltip = event.getToolTip();
        // The new tooltip is assembled in a separate list because appendOriginalTooltip still has
        // to read the original lines later. The first original line, the item name, goes to the
        // top, which needs a non-empty tooltip list.
        List<Component> newTooltip = new ArrayList<>();
        
        // 1. Original Name
        newTooltip.add(tooltip.get(0));
        newTooltip.add(Component.m_237119_());

        // 2. Rarity / Level header
        String color = rarity.color_code.replace("§", "");
        // Colour codes are stored with a § prefix; stripping it leaves the bare code, e.g. "§6"
        // becomes "6", which getChatFormatting matches or replaces with white.
        ChatFormatting boxColor = getChatFormatting(color);
        
        newTooltip.add(Component.m_237113_("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510")
            .m_130940_(boxColor));
            
        // The rarity name repeats the same lookup as boxColor, so it always shares the frame
        // colour.
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.rarity").m_130940_(boxColor))
            .m_7220_(Component.m_237113_(rarity.display_name).m_130940_(getChatFormatting(rarity.color_code.replace("§", "")))));
            
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.level").m_130940_(boxColor))
            .m_7220_(Component.m_237113_(String.valueOf(stats.level)).m_130940_(ChatFormatting.YELLOW)));

        // XP Bar line
        if (ConfigManager.LEVELING_CONFIG != null && stats.level < ConfigManager.LEVELING_CONFIG.max_level) {
            // The bar is drawn only while a leveling config is loaded and the level is below
            // max_level, so maxed items show no XP line.
            renderXpBar(newTooltip, stats.level, stats.xp, ConfigManager.LEVELING_CONFIG, boxColor);
        }

        // The figure comes from WeaponEventHandler using the item's base damage and is printed
        // with a plus sign and one decimal, e.g. 7.25 becomes "+7.3". %.1f follows the default
        // locale, so some clients show a comma.
        double totalDamage = WeaponEventHandler.calculateDamage(stack, stats, WeaponEventHandler.getBaseItemDamage(stack));
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.damage").m_130940_(boxColor))
            .m_7220_(Component.m_237113_("+" + String.format("%.1f", totalDamage)).m_130940_(ChatFormatting.RED)));

        newTooltip.add(Component.m_237113_("\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524").m_130940_(boxColor));

        // 3. Affixes / Details
        boolean showDetails = isKeyDown(ClientEventHandler.AFFIX_DETAILS_KEY);
        // The details key is polled on every rebuild, so holding or releasing it switches views
        // the next time the tooltip is drawn, with no stored toggle.
        if (showDetails) {
            renderDetailedAffixes(newTooltip, stats.affixes, true);
        } else {
            renderSimpleAffixes(newTooltip, stats.affixes, boxColor, true);
        }

        newTooltip.add(Component.m_237113_("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518").m_130940_(boxColor));
        newTooltip.add(Component.m_237119_());

        // 4. Original Info Tooltips etc
        appendOriginalTooltip(tooltip, newTooltip);
        
        // 5. Interaction Help
        appendHelpText(newTooltip, showDetails);

        // Clearing has to come after appendOriginalTooltip, because tooltip refers to the list
        // from getToolTip; clearing earlier would drop the lines still being copied.
        event.getToolTip().clear();
        event.getToolTip().addAll(newTooltip);
    }

    private static void handleArmorTooltip(ItemTooltipEvent event, ItemStack stack) {
        ArmorStats stats = ArmorStats.load(stack.m_41783_());
        if (stats == null) return;
        RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(stats.rarityId);
        if (rarity == null) return;

        List<Component> tooltip = event.getToolTip();
        List<Component> newTooltip = new ArrayList<>();
        
        // 1. Original Name
        newTooltip.add(tooltip.get(0));
        newTooltip.add(Component.m_237119_());

        // 2. Rarity / Level header
        String color = rarity.color_code.replace("§", "");
        ChatFormatting boxColor = getChatFormatting(color);
        
        newTooltip.add(Component.m_237113_("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510").m_130940_(boxColor));
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.rarity").m_130940_(boxColor))
            .m_7220_(Component.m_237113_(rarity.display_name).m_130940_(getChatFormatting(rarity.color_code.replace("§", "")))));
            
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.level").m_130940_(boxColor))
            .m_7220_(Component.m_237113_(String.valueOf(stats.level)).m_130940_(ChatFormatting.YELLOW)));

        // Armor uses its own leveling config and max_level, separate from the weapon curve.
        if (ConfigManager.ARMOR_LEVELING_CONFIG != null && stats.level < ConfigManager.ARMOR_LEVELING_CONFIG.max_level) {
            renderXpBar(newTooltip, stats.level, stats.xp, ConfigManager.ARMOR_LEVELING_CONFIG, boxColor);
        }

        // The armor shown is the base armor ArmorEventHandler reports for the stack, scaled by the
        // rarity's stat_multiplier, e.g. 6.0 × 1.25 gives "+7.5". Level and affixes do not enter
        // this figure.
        double totalDefense = ArmorEventHandler.getBaseArmor(stack) * rarity.stat_multiplier;
        newTooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.armor").m_130940_(boxColor))
            .m_7220_(Component.m_237113_("+" + String.format("%.1f", totalDefense)).m_130940_(ChatFormatting.BLUE)));

        newTooltip.add(Component.m_237113_("\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524").m_130940_(boxColor));

        // 3. Affixes / Details
        boolean showDetails = isKeyDown(ClientEventHandler.AFFIX_DETAILS_KEY);
        // Armor views resolve affix ids through the armor affix config and compute values with
        // ArmorEventHandler.
        if (showDetails) {
            renderArmorDetailedAffixes(newTooltip, stats.affixes);
        } else {
            renderArmorSimpleAffixes(newTooltip, stats.affixes, boxColor);
        }

        newTooltip.add(Component.m_237113_("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518").m_130940_(boxColor));
        newTooltip.add(Component.m_237119_());

        appendOriginalTooltip(tooltip, newTooltip);
        
        appendHelpText(newTooltip, showDetails);

        event.getToolTip().clear();
        event.getToolTip().addAll(newTooltip);
    }

    private static void renderXpBar(List<Component> tooltip, int level, int xp, LevelingConfig config, ChatFormatting boxColor) {
        // The curve is indexed by level minus one and clamped to its last entry: with a five-entry
        // curve, level 3 uses index 2 and level 9 reuses index 4. The level must be at least 1 and
        // the curve non-empty for this lookup to stay in range.
        int requiredIndex = Math.min(level - 1, config.xp_curve.size() - 1);
        int required = config.xp_curve.get(requiredIndex);
        // Progress is scaled to ten slots and truncated, e.g. 45 of 100 XP gives 4.5, so 4 slots
        // are filled. The clamp shows XP above the requirement as a full bar.
        int filled = (int) (((double) xp / required) * 10.0);
        filled = Math.max(0, Math.min(10, filled));
        
        String bar = "[";
        for (int i = 0; i < 10; i++) {
            bar += (i < filled) ? "|" : "-";
        }
        bar += "]";
        
        MutableComponent xpLine = Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.xp").m_130940_(boxColor));
        // The bar is "[" plus ten characters plus "]". The first filled + 1 characters, the
        // bracket and the pipes, are drawn green, and the dashes and closing bracket grey; with 4
        // filled that gives "[||||" and "------]".
        xpLine.m_7220_(Component.m_237113_(bar.substring(0, filled + 1)).m_130940_(ChatFormatting.GREEN));
        xpLine.m_7220_(Component.m_237113_(bar.substring(filled + 1)).m_130940_(ChatFormatting.GRAY));
        
        tooltip.add(xpLine);
        // A second line gives the raw numbers, e.g. "(45/100)".
        tooltip.add(Component.m_237113_("│ ").m_130940_(boxColor)
            .m_7220_(Component.m_237113_("(" + xp + "/" + required + ")").m_130940_(ChatFormatting.GRAY)));
    }

    private static void renderDetailedAffixes(List<Component> tooltip, List<WeaponStats.AffixInstance> affixes, boolean isWeapon) {
        int pageSize = 2;
        int totalAffixes = affixes.size();
        // Pages hold two affixes each, rounded up, with at least one page: three affixes give two
        // pages, and an empty list still prints a "(1/1)" header with no entries.
        int totalPages = (int) Math.ceil((double) totalAffixes / pageSize);
        if (totalPages < 1) totalPages = 1;
        
        int page = 0;
        // Held modifiers choose the page, Alt before Ctrl before Shift: Alt picks the fourth page,
        // Ctrl the third, Shift the second, none the first. Only these four pages can be reached,
        // so this view shows at most eight affixes.
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) page = 3;
        else if (isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) page = 2;
        else if (isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) page = 1;
        
        // A page past the end falls back to the last one: holding Ctrl with three affixes asks for
        // page index 2 and shows index 1, the third affix alone.
        if (page >= totalPages) page = totalPages - 1;
        
        tooltip.add(Component.m_237113_("│    ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.affix_details").m_130940_(ChatFormatting.GOLD))
            .m_7220_(Component.m_237113_(" (" + (page + 1) + "/" + totalPages + ")   ").m_130940_(ChatFormatting.GOLD)));
        tooltip.add(Component.m_237113_("\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524").m_130940_(ChatFormatting.GOLD));
        
        // Affixes whose id has no config entry still count toward the pages but print nothing, so
        // a page can show fewer than two entries.
        int start = page * pageSize;
        int end = Math.min(start + pageSize, totalAffixes);
        for (int i = start; i < end; i++) {
            WeaponStats.AffixInstance affixInst = affixes.get(i);
            AffixConfig.AffixEntry conf = ConfigManager.getAffix(affixInst.affixId);
            if (conf != null) {
                double val = WeaponEventHandler.calculateAffixValue(affixInst, conf);
                // The maximum is the value at max_level under linear growth, e.g. min 5, max_level
                // 5 and growth 2 give 5 + 4 × 2 = 13.
                double maxVal = conf.min_value + (conf.max_level - 1) * conf.growth_per_level;
                addDetailedAffix(tooltip, conf, val, maxVal);
            }
        }
    }

    /**
     * Uses the same paging and modifier keys as renderDetailedAffixes, with ids looked up in the
     * armor affix config and values computed by ArmorEventHandler.
     */
    private static void renderArmorDetailedAffixes(List<Component> tooltip, List<ArmorStats.AffixInstance> affixes) {
        int pageSize = 2;
        int totalAffixes = affixes.size();
        int totalPages = (int) Math.ceil((double) totalAffixes / pageSize);
        if (totalPages < 1) totalPages = 1;
        
        int page = 0;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) page = 3;
        else if (isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) page = 2;
        else if (isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) page = 1;
        
        if (page >= totalPages) page = totalPages - 1;
        
        tooltip.add(Component.m_237113_("│    ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.affix_details").m_130940_(ChatFormatting.GOLD))
            .m_7220_(Component.m_237113_(" (" + (page + 1) + "/" + totalPages + ")   ").m_130940_(ChatFormatting.GOLD)));
        tooltip.add(Component.m_237113_("\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524").m_130940_(ChatFormatting.GOLD));
        
        int start = page * pageSize;
        int end = Math.min(start + pageSize, totalAffixes);
        for (int i = start; i < end; i++) {
            ArmorStats.AffixInstance affixInst = affixes.get(i);
            AffixConfig.AffixEntry conf = ConfigManager.getArmorAffix(affixInst.affixId);
            if (conf != null) {
                double val = ArmorEventHandler.calculateAffixValue(affixInst, conf);
                double maxVal = conf.min_value + (conf.max_level - 1) * conf.growth_per_level;
                addDetailedAffix(tooltip, conf, val, maxVal);
            }
        }
    }

    private static void addDetailedAffix(List<Component> tooltip, AffixConfig.AffixEntry conf, double val, double maxVal) {
        // Each affix adds its coloured name, description, current value, maximum and per-level
        // growth, then a gold divider, so a full two-affix page adds twelve lines.
        tooltip.add(Component.m_237113_("│ " + conf.display_name).m_130940_(getChatFormatting(conf.color.replace("§", ""))));
        tooltip.add(Component.m_237113_("│ §7" + conf.description).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("│ §e").m_130940_(ChatFormatting.YELLOW)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.current").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(formatAffixValue(conf, val).m_130940_(ChatFormatting.YELLOW)));
        tooltip.add(Component.m_237113_("│ §a").m_130940_(ChatFormatting.GREEN)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.max").m_130940_(ChatFormatting.GREEN))
            .m_7220_(formatAffixValue(conf, maxVal).m_130940_(ChatFormatting.GREEN)));
        tooltip.add(Component.m_237113_("│ §b").m_130940_(ChatFormatting.AQUA)
            .m_7220_(Component.m_237115_("classbioarsenal.tooltip.growth").m_130940_(ChatFormatting.AQUA))
            .m_7220_(formatAffixValue(conf, conf.growth_per_level).m_130940_(ChatFormatting.AQUA)));
        tooltip.add(Component.m_237113_("\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524").m_130940_(ChatFormatting.GOLD));
    }

    private static void renderSimpleAffixes(List<Component> tooltip, List<WeaponStats.AffixInstance> affixes, ChatFormatting boxColor, boolean isWeapon) {
        // Prints one line per affix in stored order; ids without a config entry are skipped rather
        // than shown as unknown.
        for (WeaponStats.AffixInstance affixInst : affixes) {
            AffixConfig.AffixEntry affixConf = ConfigManager.getAffix(affixInst.affixId);
            if (affixConf != null) {
                double val = WeaponEventHandler.calculateAffixValue(affixInst, affixConf);
                addSimpleAffix(tooltip, affixConf, val, boxColor);
            }
        }
    }

    private static void renderArmorSimpleAffixes(List<Component> tooltip, List<ArmorStats.AffixInstance> affixes, ChatFormatting boxColor) {
        for (ArmorStats.AffixInstance affixInst : affixes) {
            AffixConfig.AffixEntry affixConf = ConfigManager.getArmorAffix(affixInst.affixId);
            if (affixConf != null) {
                double val = ArmorEventHandler.calculateAffixValue(affixInst, affixConf);
                addSimpleAffix(tooltip, affixConf, val, boxColor);
            }
        }
    }

    private static void addSimpleAffix(List<Component> tooltip, AffixConfig.AffixEntry conf, double val, ChatFormatting boxColor) {
        // The frame bar is in the rarity colour, the name in the affix's own colour and the value
        // in white, e.g. "│ ✦ Name: +3.0".
        MutableComponent line = Component.m_237113_("│ ").m_130940_(boxColor);
        ChatFormatting affixColor = getChatFormatting(conf.color.replace("§", ""));
        line.m_7220_(Component.m_237113_("✦ " + conf.display_name + ": ").m_130940_(affixColor));
        line.m_7220_(formatAffixValue(conf, val).m_130940_(ChatFormatting.WHITE));
        tooltip.add(line);
    }

    private static void appendOriginalTooltip(List<Component> original, List<Component> newTooltip) {
        // Index 0 is skipped because the item name was already placed above the box.
        if (original.size() > 1) {
            for (int i = 1; i < original.size(); i++) {
                newTooltip.add(original.get(i));
            }
        }
    }

    private static void appendHelpText(List<Component> tooltip, boolean showDetails) {
        // The hint names whatever key the details binding is currently set to, so it follows a
        // rebind. Once details are showing, a different translation key is used.
        MutableComponent keyName = ClientEventHandler.AFFIX_DETAILS_KEY.m_90863_().m_6881_().m_130940_(ChatFormatting.YELLOW);
        if (showDetails) {
            tooltip.add(Component.m_237110_("classbioarsenal.tooltip.hold_key_page", keyName).m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("classbioarsenal.tooltip.hold_key", keyName).m_130940_(ChatFormatting.GRAY));
        }
    }

    private static boolean isKeyDown(KeyMapping keyMapping) {
        // Reads the binding's current key rather than its default and polls the window directly:
        // mouse bindings through GLFW's mouse button state, everything else through keyboard
        // polling.
        InputConstants.Key key = keyMapping.getKey();
        int keyCode = key.m_84873_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(Minecraft.m_91087_().m_91268_().m_85439_(), keyCode) == GLFW.GLFW_PRESS;
        }
        return InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), keyCode);
    }

    private static boolean isKeyDown(int keyCode) {
        // Takes a raw GLFW key code. It serves the fixed Alt, Ctrl and Shift modifiers, which
        // ignore key bindings.
        return InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), keyCode);
    }

    private static ChatFormatting getChatFormatting(String code) {
        // Scans every ChatFormatting value linearly, comparing its text without the § to the code
        // and ignoring case, so "A" and "a" match the same entry. Anything unmatched falls back to
        // white.
        for (ChatFormatting format : ChatFormatting.values()) {
            if (format.toString().replace("§", "").equalsIgnoreCase(code)) {
                return format;
            }
        }
        return ChatFormatting.WHITE;
    }

    private static MutableComponent formatAffixValue(AffixConfig.AffixEntry conf, double val) {
        // Percentage/Multiplier Logic
        if (conf.type.contains("PERCENT") || conf.id.contains("RATE") || conf.id.equals("THORNS") || conf.id.equals("SLOW") || conf.id.equals("STUN") || conf.id.equals("SPEED") || conf.id.equals("DODGE") || conf.id.equals("SHOCK")) {
            return Component.m_237113_("+" + String.format("%.1f", val) + "%");
        } else if (conf.type.contains("MULTIPLIER") || conf.id.contains("CRITICAL_DAMAGE")) {
            // Multipliers print with an x, e.g. 1.5 as "x1.5".
            return Component.m_237113_("x" + String.format("%.1f", val));
        } else if (conf.id.contains("DAMAGE_PER_SECOND") || conf.id.equals("REGEN") || conf.id.equals("REPAIR")) {
            // Per-second effects print as a rate, e.g. 2 as "2.0/s".
            return Component.m_237113_(String.format("%.1f", val) + "/s");
        } else if (conf.id.equals("LIGHTBURST") || conf.id.equals("SOUL_IMMUNE")) {
            // These affixes are on or off: any positive value shows the active text, and zero or
            // below shows the inactive one.
            return val > 0 ? Component.m_237115_("classbioarsenal.message.active") : Component.m_237115_("classbioarsenal.message.inactive");
        } else {
            // Anything else is a flat bonus, e.g. 3 as "+3.0".
            return Component.m_237113_("+" + String.format("%.1f", val));
        }
    }
}
