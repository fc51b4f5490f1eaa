/*
 * Registers the /profession command tree with Brigadier and implements each branch as a static
 * handler. Each handler reads its arguments, works on ProfessionManager data or a player's
 * ModVariables.PlayerVariables capability, and reports back in chat. Handlers return 1 (or a
 * count) when they act and 0 when they bail out. Reload handlers rebuild the profession and
 * item-profession configs, while list, info, set and the name suggestions read ProfessionManager
 * afresh and so follow reloads. Two handlers write files: an attribute-registry dump, and a
 * profession JSON template built from the caller's inventory through createGearJsonObject and
 * shouldIncludeNbt.
 */
package site.seltazo.classbioarsenal.cmd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.profession.ItemProfessionConfigManager;
import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionHelper;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.network.ModVariables;
import site.seltazo.classbioarsenal.profession.network.S2COpenProfessionTreeMessage;

public class ProfessionCommandRoot {
    /**
     * Shared pretty-printing Gson, used only by the export handler, so the template it writes is
     * indented for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // 注册命令
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level-2 permission check on the root guards every subcommand, because all children
        // are reached through it. A node with both a target argument and its own executes runs the
        // Self handler when the target is omitted. Bare /profession and /profession reload fall to
        // the help handlers. Name suggestions call ProfessionManager.getAllProfessions() each
        // time, so they follow reloads, but any word is accepted and checked later by the handler.
        // info uses string(), so quoted names with spaces work, while set and export use word().
        // Brigadier rejects an amount below 1 and a radius outside 1 to 100 before any handler
        // runs.
        dispatcher.register(
                Commands.m_82127_("profession")
                        .requires(source -> source.m_6761_(2)) // 需要OP权限
                        // 第一层子命令：list
                        .then(Commands.m_82127_("list")
                                .executes(ProfessionCommandRoot::listProfessions))
                        // 第一层子命令：info <professionName>
                        .then(Commands.m_82127_("info")
                                .then(Commands.m_82129_("professionName", StringArgumentType.string())
                                        .suggests((context, builder) ->
                                                SharedSuggestionProvider.m_82970_(
                                                        ProfessionManager.getAllProfessions().keySet(), builder))
                                        .executes(ProfessionCommandRoot::showProfessionInfo)))

                        // 第一层子命令：dump_attributes
                        .then(Commands.m_82127_("dump_attributes")
                            .executes(ProfessionCommandRoot::dumpAllAttributes))
                        // 第一层子命令：reload
                        .then(Commands.m_82127_("reload")
                                .then(Commands.m_82127_("all")
                                        .executes(ProfessionCommandRoot::reloadAll))
                                .then(Commands.m_82127_("professions")
                                        .executes(ProfessionCommandRoot::reloadProfessions))
                                .then(Commands.m_82127_("items")
                                        .executes(ProfessionCommandRoot::reloadItems))
                                .executes(ProfessionCommandRoot::showReloadHelp))
                        // 第一层子命令：player
                        .then(Commands.m_82127_("player")
                                // 第二层子命令：set <professionName> [target]
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("professionName", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82970_(ProfessionManager.getAllProfessions().keySet(), builder))
                                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                        .executes(ProfessionCommandRoot::setProfessionForTarget))
                                                .executes(ProfessionCommandRoot::setProfessionForSelf)))
                                // 第二层子命令：reset [target]
                                .then(Commands.m_82127_("reset")
                                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                .executes(ProfessionCommandRoot::resetProfessionForTarget))
                                        .executes(ProfessionCommandRoot::resetProfessionForSelf))
                                // 第二层子命令：addxp <amount> [target]
                                .then(Commands.m_82127_("addxp")
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                        .executes(ProfessionCommandRoot::addXpToTarget))
                                                .executes(ProfessionCommandRoot::addXpToSelf)))
                                .then(Commands.m_82127_("addxpradius")
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 100))
                                                        .executes(ProfessionCommandRoot::addXpRadius))))
                                // 第二层命令：info
                                .then(Commands.m_82127_("info")
                                        .executes(ProfessionCommandRoot::showPlayerProfessionInfo)))
                        // 第一层子命令：export <professionName> <nbtMode>
                        .then(Commands.m_82127_("export")
                                .then(Commands.m_82129_("professionName", StringArgumentType.word())
                                        .suggests((context, builder) ->
                                                SharedSuggestionProvider.m_82970_(
                                                        ProfessionManager.getAllProfessions().keySet(), builder))
                                        .then(Commands.m_82129_("nbtMode", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82970_(List.of("none", "all", "equip", "equip_main", "equip_main_off"), builder))
                                                .executes(ProfessionCommandRoot::exportStartingGearFromInventory))))

                        // 第一层子命令：tree
                        .then(Commands.m_82127_("tree")
                                .executes(ProfessionCommandRoot::openProfessionTree))
                        // 默认帮助
                        .executes(ProfessionCommandRoot::showRootHelp));
    }
    // 列出所有可用职业
    private static int listProfessions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Reads the live map at call time. An empty map is answered in red and returns 0 instead
        // of printing empty headers.
        Map<String, Profession> professions = ProfessionManager.getAllProfessions();
        
        if (professions.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("没有找到已注册的职业。").m_130940_(ChatFormatting.RED), false);
            return 0;
        }
        
        // Everything below splits the map by isNormal(). partitioningBy always creates both the
        // true and the false bucket, even when one is empty, so get(true) and get(false) never
        // return null. Each bucket is a plain toMap result, so names print in hash order rather
        // than sorted.
        source.m_288197_(() -> Component.m_237113_("已注册的职业列表：").m_130940_(ChatFormatting.GOLD), false);
        
        // 分类展示：基础职业和进阶职业
        Map<Boolean, Map<String, Profession>> groupedProfessions = professions.entrySet().stream()
                .collect(Collectors.partitioningBy(
                        entry -> entry.getValue().isNormal(),
                        Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
                ));
        
        // 首先展示基础职业
        if (!groupedProfessions.get(true).isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("\n基础职业：").m_130940_(ChatFormatting.BLUE), false);
            groupedProfessions.get(true).forEach((name, profession) -> {
                source.m_288197_(() -> Component.m_237113_(" - " + name + " (" + profession.getDisplayName() + ")").m_130940_(ChatFormatting.WHITE), false);
            });
        }
        
        // 然后展示进阶职业
        if (!groupedProfessions.get(false).isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("\n进阶职业：").m_130940_(ChatFormatting.BLUE), false);
            groupedProfessions.get(false).forEach((name, profession) -> {
                // An advanced profession whose upper link is null shows 未知 instead of throwing.
                // getUpperProfession() is called once to test it and once to read the name.
                String upperName = profession.getUpperProfession() != null ? 
                        profession.getUpperProfession().getName() : "未知";
                source.m_288197_(() -> Component.m_237113_(" - " + name + " (" + profession.getDisplayName() + ") 上级: " + upperName).m_130940_(ChatFormatting.WHITE), false);
            });
        }
        
        // The total counts both groups together: for example, 3 basic plus 2 advanced prints 5.
        source.m_288197_(() -> Component.m_237113_("\n总计：" + professions.size() + " 个职业").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
    
    // 导出当前注册表中的所有 Attribute 注册名到文件
    private static int dumpAllAttributes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The server is needed only to resolve the output folder below.
        MinecraftServer server = source.m_81377_();

        // 获取注册名并排序，避免无序
        List<ResourceLocation> keys = new ArrayList<>(ForgeRegistries.ATTRIBUTES.getKeys());
        // Sorting with ResourceLocation.compareTo gives the same order on every run, so two dumps
        // taken at different times can be compared line by line.
        keys.sort(ResourceLocation::compareTo);

        // 生成时间戳文件名
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        // The timestamp has second resolution, giving names like attributes_yyyyMMdd_HHmmss.txt.
        // Two dumps in the same second share a name, and the later write replaces the earlier,
        // since Files.write truncates by default.
        String fileName = "attributes_" + LocalDateTime.now().format(dtf) + ".txt";
        // The folder is resolved by name from the server, and the file path is built inside it.
        Path outDir = server.m_129971_("classbioarsenal_dumps").toPath();
        Path outFile = outDir.resolve(fileName);

        // 写入文件
        List<String> lines = new ArrayList<>(keys.size() + 2);
        // The count=N header and a --- separator come first, then one key per line. For example,
        // 42 attributes give a 44-line file, which is why the list is sized keys.size() + 2.
        lines.add("count=" + keys.size());
        lines.add("---");
        for (ResourceLocation key : keys) {
            lines.add(key.toString());
        }
        try {
            // 确保目录存在并写入文件
            Files.createDirectories(outDir);
            Files.write(outFile, lines, StandardCharsets.UTF_8);
            source.m_288197_(() -> Component.m_237113_("已导出 Attribute 注册名数量: " + keys.size() + " -> " + outFile.toAbsolutePath()), false);
            // The result is the number of keys written, so an empty registry returns 0, the same
            // as the IOException path.
            return keys.size();
        } catch (IOException e) {
            source.m_81352_(Component.m_237113_("导出 Attribute 注册名失败: " + e.getMessage()));
            return 0;
        }
    }

    // 显示特定职业的详细信息
    private static int showProfessionInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String professionName = StringArgumentType.getString(context, "professionName");
        // The name comes straight from the argument; suggestions did not restrict it, so an
        // unknown name is possible here.
        Profession profession = ProfessionManager.getProfessionByName(professionName);
        
        // Unknown names are reported in red through normal feedback, not the error output, and the
        // command returns 0.
        if (profession == null) {
            source.m_288197_(() -> Component.m_237113_("未找到名称为 '" + professionName + "' 的职业。").m_130940_(ChatFormatting.RED), false);
            return 0;
        }
        
        source.m_288197_(() -> Component.m_237113_("===== " + profession.getDisplayName() + " =====").m_130940_(ChatFormatting.GOLD), false);
        source.m_288197_(() -> Component.m_237113_("职业ID：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(profession.getName()).m_130940_(ChatFormatting.WHITE)), false);
        source.m_288197_(() -> Component.m_237113_("职业类型：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(profession.isNormal() ? "基础职业" : "进阶职业").m_130940_(ChatFormatting.WHITE)), false);
        
        // This line appears only for advanced professions with a non-null upper link. A basic
        // profession never shows it, even if its link is set.
        if (!profession.isNormal() && profession.getUpperProfession() != null) {
            source.m_288197_(() -> Component.m_237113_("上级职业：").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(profession.getUpperProfession().getName() + " (" + profession.getUpperProfession().getDisplayName() + ")").m_130940_(ChatFormatting.WHITE)), false);
        }
        
        source.m_288197_(() -> Component.m_237113_("职业等级：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(profession.getProfessionLevel())).m_130940_(ChatFormatting.WHITE)), false);
        source.m_288197_(() -> Component.m_237113_("最大等级：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(profession.getMaxLevel())).m_130940_(ChatFormatting.WHITE)), false);
        source.m_288197_(() -> Component.m_237113_("基础升级经验：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(profession.getMaxExp())).m_130940_(ChatFormatting.WHITE)), false);
        source.m_288197_(() -> Component.m_237113_("成长倍率：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(profession.getMultiplier())).m_130940_(ChatFormatting.WHITE)), false);
        
        // 显示属性加成
        source.m_288197_(() -> Component.m_237113_("\n属性加成：").m_130940_(ChatFormatting.BLUE), false);
        // Each bonus prints its attribute id, its per-level amount and its operation name,
        // lower-cased with Locale.ROOT so the text does not change with the server's default
        // locale. For example, if getAmountPerLevel() is 2.0 and the operation constant is named
        // MULTIPLY_BASE, the line ends ": 2.0/lv (multiply_base)".
        if (profession.getAttributeBonuses().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("(无)").m_130940_(ChatFormatting.DARK_GRAY), false);
        } else {
            for (Profession.AttributeBonus bonus : profession.getAttributeBonuses()) {
                source.m_288197_(() -> Component.m_237113_("- ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(bonus.getAttributeId().toString()).m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_(" : ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(bonus.getAmountPerLevel() + "/lv").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(" (" + bonus.getOperation().name().toLowerCase(Locale.ROOT) + ")").m_130940_(ChatFormatting.DARK_AQUA)), false);
            }
        }

        return 1;
    }
    
    // 重新加载所有配置
    private static int reloadAll(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("正在重新加载所有配置..."), true);
        
        // 重新加载各种配置
        ProfessionManager.reload(server.m_177941_());
        ItemProfessionConfigManager.reload(server.m_177941_());
        
        source.m_288197_(() -> Component.m_237113_("所有配置已成功重新加载！"), true);
        return 1;
    }
    
    // 只重新加载职业配置
    private static int reloadProfessions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("正在重新加载职业配置..."), true);
        
        // 重新加载职业配置
        ProfessionManager.reload(server.m_177941_());
        
        source.m_288197_(() -> Component.m_237113_("职业配置已成功重新加载！"), true);
        return 1;
    }
    
    // 只重新加载物品职业配置
    private static int reloadItems(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("正在重新加载物品职业配置..."), true);
        
        // 重新加载物品职业配置
        ItemProfessionConfigManager.reload(server.m_177941_());
        
        source.m_288197_(() -> Component.m_237113_("物品职业配置已成功重新加载！"), true);
        return 1;
    }
    
    // 显示重载命令帮助
    private static int showReloadHelp(CommandContext<CommandSourceStack> context) {
        // Runs for /profession reload with no argument and returns 1, so showing help counts as
        // success.
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("=== ClassBioArsenal Profession Reload ==="), false);
        source.m_288197_(() -> Component.m_237113_("/profession reload all - 重载职业与物品职业配置"), false);
        source.m_288197_(() -> Component.m_237113_("/profession reload professions - 仅重载职业配置"), false);
        source.m_288197_(() -> Component.m_237113_("/profession reload items - 仅重载物品职业配置"), false);
        source.m_288197_(() -> Component.m_237113_("========================================"), false);
        return 1;
    }
    /**
     * Used when a target is given. EntityArgument resolves it to a single player. Success text
     * goes to that player, while failure goes to the command source's error output.
     */
    private static int setProfessionForTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player target = EntityArgument.m_91474_(context, "target");
        String professionName = StringArgumentType.getString(context, "professionName");
        
        // 清除现有职业（如果有）
        ModVariables.PlayerVariables variables = target.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        // If the capability is absent, orElse supplies a fresh PlayerVariables that belongs to no
        // player, so this check and clear act on that detached object. When the capability exists,
        // clearProfession receives the target, so it can undo the old profession on the player
        // before ProfessionHelper applies the new one.
        if (variables.hasProfession()) {
            variables.clearProfession(target);
        }
        
        // 设置新职业
        boolean success = ProfessionHelper.setPlayerProfession(target, professionName);
        
        if (success) {
            // The level in this text is a fixed 1; it is not read back from the player's
            // variables.
            target.m_213846_(Component.m_237113_("已设置职业为: " + professionName + "，等级: 1"));
            
            // 如果是给其他玩家设置，给命令发送者发送消息
            if (context.getSource().m_230897_() && context.getSource().m_230896_() != null && context.getSource().m_230896_() != target) {
                // Sent only when all three source checks pass. The last check compares references
                // with the target, so naming yourself as the target skips this duplicate
                // confirmation.
                context.getSource().m_288197_(() -> Component.m_237113_("已为 " + target.m_7755_().getString() + " 设置职业为: " + professionName + "，等级: 1"), false);
            }
            
            return 1;
        } else {
            // Failure is reported to the issuer's error output, not to the target.
            context.getSource().m_81352_(Component.m_237113_("设置职业失败，可能是职业不存在。"));
            return 0;
        }
    }
    
    /**
     * Variant with no target: acts on the player behind the command source. Unlike the target
     * form, it sends both success and failure text to that player's chat.
     */
    private static int setProfessionForSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = context.getSource().m_81375_();
        String professionName = StringArgumentType.getString(context, "professionName");
        
        // 清除现有职业（如果有）
        ModVariables.PlayerVariables variables = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        if (variables.hasProfession()) {
            variables.clearProfession(player);
        }
        
        // 设置新职业
        boolean success = ProfessionHelper.setPlayerProfession(player, professionName);
        
        if (success) {
            player.m_213846_(Component.m_237113_("已设置职业为: " + professionName + "，等级: 1"));
            return 1;
        } else {
            player.m_213846_(Component.m_237113_("设置职业失败，可能是职业不存在。"));
            return 0;
        }
    }
    
    /**
     * Returns 0 without any change when the target has no profession, and reports this through the
     * source's error output. Otherwise clearProfession runs with the target, and the target is
     * told.
     */
    private static int resetProfessionForTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player target = EntityArgument.m_91474_(context, "target");
        
        // 检查是否有职业
        ModVariables.PlayerVariables variables = target.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        if (!variables.hasProfession()) {
            context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " 当前没有职业，无需重置。"));
            return 0;
        }
        
        // 清除职业及其配置
        variables.clearProfession(target);
        target.m_213846_(Component.m_237113_("您的职业已被重置，现在处于无职业状态。"));
        
        // 如果是重置其他玩家，给命令发送者发送消息
        if (context.getSource().m_230897_() && context.getSource().m_230896_() != null && context.getSource().m_230896_() != target) {
            context.getSource().m_288197_(() -> Component.m_237113_("已将 " + target.m_7755_().getString() + " 的职业重置为无职业状态。"), false);
        }
        
        return 1;
    }
    
    /**
     * Same flow as resetProfessionForTarget, but for the source's own player. The "nothing to
     * reset" notice goes to that player's chat instead of the error output.
     */
    private static int resetProfessionForSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = context.getSource().m_81375_();
        
        // 检查是否有职业
        ModVariables.PlayerVariables variables = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        if (!variables.hasProfession()) {
            player.m_213846_(Component.m_237113_("您当前没有职业，无需重置。"));
            return 0;
        }
        
        // 清除职业及其配置
        variables.clearProfession(player);
        player.m_213846_(Component.m_237113_("您的职业已被重置，现在处于无职业状态。"));
        
        return 1;
    }
    
    /**
     * Both addxp entry points only read their arguments and hand off to addXpInternal, so checks
     * and messages live in one place.
     */
    private static int addXpToTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player target = EntityArgument.m_91474_(context, "target");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        
        return addXpInternal(context.getSource(), target, amount);
    }
    
    private static int addXpToSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = context.getSource().m_81375_();
        int amount = IntegerArgumentType.getInteger(context, "amount");
        
        return addXpInternal(context.getSource(), player, amount);
    }
    
    /**
     * Returns 0 when the target has no profession or is at or above the profession's max level;
     * otherwise it adds the experience and returns 1. The "no profession" and "max level" notices
     * go to the target, not to the issuer.
     */
    private static int addXpInternal(CommandSourceStack source, Player target, int amount) {

        // 检查玩家是否有职业
        ModVariables.PlayerVariables variables = target.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        
        if (!variables.hasProfession()) {
            target.m_213846_(Component.m_237113_("错误: 您还没有选择职业！"));
            return 0;
        }
        
        // 检查是否已达到最高等级
        Profession profession = ProfessionManager.getProfessionByName(variables.professionName);
        // Uses >=, so level 5 with maxLevel 5 is already blocked. The guard is skipped when the
        // stored name no longer resolves in ProfessionManager, and addExperience then runs with no
        // level cap checked here.
        if (profession != null && variables.professionLevel >= profession.getMaxLevel()) {
            target.m_213846_(Component.m_237113_("您已达到" + variables.professionName + "职业的最高等级，无法获得更多经验值！"));
            return 0;
        }
        
        // 添加经验值，并检查是否升级
        boolean leveledUp = variables.addExperience(amount, target);
        
        // addExperience reports whether a level-up happened. Both messages read professionLevel
        // after that call, so they show whatever level it left.
        if (leveledUp) {
            target.m_213846_(Component.m_237113_("获得 " + amount + " 经验值！已升级至等级 " + variables.professionLevel));
        } else {
            // The int cast truncates the percentage: a getExperienceProgress() of 0.456 prints
            // 45%, and anything below 0.01 prints 0%.
            target.m_213846_(Component.m_237113_("获得 " + amount + " 经验值！当前等级: " + variables.professionLevel + 
                    ", 经验: " + variables.currentExperience + "/" + variables.maxExperience + 
                    " (" + (int)(variables.getExperienceProgress() * 100) + "%)"));
        }
        
        // 如果是给其他玩家添加经验，给命令发送者发送消息
        if (source.m_230897_() && source.m_230896_() != null && source.m_230896_() != target) {
            // Uses the same three-check rule as the set and reset commands, so an issuer adding XP
            // to themself gets only the target message.
            source.m_288197_(() -> Component.m_237113_("已为 " + target.m_7755_().getString() + " 添加 " + amount + " 点职业经验。"), false);
        }
        
        return 1;
    }

    /**
     * Needs a player source, because the search area is built around that player. The filter
     * accepts every Player found, including the issuer, so the issuer also gains XP if they have a
     * profession.
     */
    private static int addXpRadius(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player commandPlayer = context.getSource().m_81375_();
        int amount = IntegerArgumentType.getInteger(context, "amount");
        int radius = IntegerArgumentType.getInteger(context, "radius");
        
        // 获取范围内的所有玩家
        List<Player> nearbyPlayers = commandPlayer.m_9236_().m_6443_(
                Player.class, 
                commandPlayer.m_20191_().m_82400_(radius), 
                player -> true);
        
        // 给所有玩家添加经验值
        int affectedPlayers = 0;
        // Players without a profession are skipped silently. Max-level players get a notice and
        // are skipped. An unresolved profession name bypasses the max-level check, as in
        // addXpInternal. Level-ups are not announced here. For example, with three players found,
        // one without a profession and one at max level, only one gains XP and the method returns
        // 1.
        for (Player player : nearbyPlayers) {
            ModVariables.PlayerVariables variables = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new ModVariables.PlayerVariables());
            
            // 只给有职业的玩家加经验
            if (variables.hasProfession()) {
                // 检查是否已达到最高等级
                Profession profession = ProfessionManager.getProfessionByName(variables.professionName);
                if (profession != null && variables.professionLevel >= profession.getMaxLevel()) {
                    player.m_213846_(Component.m_237113_("您已达到" + variables.professionName + "职业的最高等级，无法获得更多经验值！"));
                    continue;
                }
                
                variables.addExperience(amount, player);
                player.m_213846_(Component.m_237113_("获得 " + amount + " 点职业经验！"));
                affectedPlayers++;
            }
        }
        
        // The summary counts only players who actually gained XP. The return value is the same
        // count, so it is 0 when nobody qualified.
        commandPlayer.m_213846_(Component.m_237113_("已成功给半径 " + radius + " 格内的 " + affectedPlayers + " 名玩家添加了 " + amount + " 点职业经验！"));
        
        return affectedPlayers;
    }
    
    /**
     * Self-only report built straight from the capability fields. The profession is not looked up
     * in ProfessionManager, so its name still shows even if it no longer exists there.
     */
    private static int showPlayerProfessionInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = context.getSource().m_81375_();
        
        // 检查玩家是否有职业
        ModVariables.PlayerVariables variables = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        
        if (!variables.hasProfession()) {
            player.m_213846_(Component.m_237113_("您还没有选择职业！"));
            return 0;
        }
        
        player.m_213846_(Component.m_237113_("===== 职业信息 ====="));
        player.m_213846_(Component.m_237113_("职业: " + variables.professionName));
        player.m_213846_(Component.m_237113_("等级: " + variables.professionLevel));
        player.m_213846_(Component.m_237113_("经验值: " + variables.currentExperience + "/" + variables.maxExperience));
        player.m_213846_(Component.m_237113_("进度: " + (int)(variables.getExperienceProgress() * 100) + "%"));
        player.m_213846_(Component.m_237113_("=================="));
        
        return 1;
    }

    /**
     * Builds a profession JSON template from the issuer's inventory. Every non-empty
     * main-inventory stack is added, then the off-hand, then the armour. createGearJsonObject
     * turns each stack into an entry, and entries for which it returns null are dropped.
     */
    private static int exportStartingGearFromInventory(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Player player = source.m_81375_();
        String professionName = StringArgumentType.getString(context, "professionName");
        String nbtMode = StringArgumentType.getString(context, "nbtMode");

        Inventory inv = player.m_150109_();
        JsonArray startingGear = new JsonArray();

        // 主背包：全部入 startingGear，快捷栏当前选中的物品标记为主手
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.f_35974_.get(i);
            if (stack.m_41619_()) continue;
            String slot = null;
            // Only the stack at the selected hotbar index gets the mainhand slot; every other
            // main-inventory stack has no slot key. For example, if index 2 is selected and holds
            // a sword, that sword is marked mainhand, while a stack at index 20 is written with
            // only itemId and count.
            if (i == inv.f_35977_) slot = "mainhand"; // 快捷栏当前选中 -> 主手
            JsonObject entry = createGearJsonObject(stack, slot, nbtMode);
            if (entry != null) startingGear.add(entry);
        }

        // 副手
        if (!inv.f_35976_.isEmpty()) {
            // Only index 0 of the off-hand list is read, and the isEmpty check on the list guards
            // that access.
            ItemStack offhand = inv.f_35976_.get(0);
            if (!offhand.m_41619_()) {
                JsonObject entry = createGearJsonObject(offhand, "offhand", nbtMode);
                if (entry != null) startingGear.add(entry);
            }
        }

        // 盔甲 0~3：0 靴子, 1 护腿, 2 胸甲, 3 头盔
        for (int i = 0; i < inv.f_35975_.size(); i++) {
            ItemStack s = inv.f_35975_.get(i);
            if (s.m_41619_()) continue;
            String slot;
            switch (i) {
                case 0 -> slot = "feet";
                case 1 -> slot = "legs";
                case 2 -> slot = "chest";
                case 3 -> slot = "head";
                default -> slot = null;
            }
            // Armour entries carry a slot name, which shouldIncludeNbt counts as equipment for the
            // equip modes.
            JsonObject entry = createGearJsonObject(s, slot, nbtMode);
            if (entry != null) startingGear.add(entry);
        }

        // 构建 JSON
        JsonObject root = new JsonObject();
        // All remaining fields are fixed defaults meant for hand editing: displayName copies the
        // name, isNormal is true with an empty upperProfession, level is 1 of max 1, maxExp is
        // 100, multiplier is 0.0 and there are no attribute bonuses. Only startingGear comes from
        // the inventory.
        root.addProperty("name", professionName);
        root.addProperty("displayName", professionName);
        root.addProperty("isNormal", true);
        root.addProperty("upperProfession", "");
        root.addProperty("professionLevel", 1);
        root.addProperty("maxLevel", 1);
        root.addProperty("maxExp", 100);
        root.addProperty("multiplier", 0D);
        root.add("attributeBonuses", new JsonArray());
        root.add("startingGear", startingGear);

        String json = GSON.toJson(root);

        // 保存到 logs 目录
        MinecraftServer server = source.m_81377_();
        // The file is written into the server's logs folder as profession_<name>.json. Exporting
        // the same name again replaces the file, since writeString truncates by default. The name
        // is a Brigadier word, which keeps spaces out of the file name.
        Path logsDir = server.m_129971_("logs").toPath();
        try {
            Files.createDirectories(logsDir);
            Path outFile = logsDir.resolve("profession_" + professionName + ".json");
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
            source.m_288197_(() -> Component.m_237113_("已导出职业配置文件至 " + outFile.toAbsolutePath()), false);
            return 1;
        } catch (IOException e) {
            source.m_81352_(Component.m_237113_("导出职业配置文件失败: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Returns null for a null or empty stack, a missing item, or an item without a registry key.
     * Otherwise it writes itemId and count, adds slot only when one is non-empty, and adds nbt as
     * the tag's string form when shouldIncludeNbt allows it and the tag exists and is non-empty.
     * For example, {"itemId":"minecraft:diamond_sword","count":1,"slot":"mainhand"}.
     */
    private static JsonObject createGearJsonObject(ItemStack stack, String slot, String nbtMode) {
        if (stack == null || stack.m_41619_()) return null;
        if (stack.m_41720_() == null) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("itemId", id.toString());
        obj.addProperty("count", stack.m_41613_());
        if (slot != null && !slot.isEmpty()) obj.addProperty("slot", slot);
        if (shouldIncludeNbt(nbtMode, slot)) {
            if (stack.m_41782_() && stack.m_41783_() != null && !stack.m_41783_().m_128456_()) {
                obj.addProperty("nbt", stack.m_41783_().toString());
            }
        }
        return obj;
    }

    /**
     * Decides per entry whether to keep NBT. A null or unrecognised mode includes it, and matching
     * ignores case. none and all apply to every entry, while the equip modes widen step by step:
     * armour slots, then mainhand, then offhand. An entry with no slot gets NBT only under all,
     * null or an unknown mode. For example, EQUIP_MAIN with slot null gives false, and with slot
     * chest gives true.
     */
    private static boolean shouldIncludeNbt(String nbtMode, String slot) {
        if (nbtMode == null) return true;
        String mode = nbtMode.toLowerCase(Locale.ROOT);
        if ("none".equals(mode)) return false;
        if ("all".equals(mode)) return true;
        boolean isEquip = "head".equals(slot) || "chest".equals(slot) || "legs".equals(slot) || "feet".equals(slot);
        boolean isMain = "mainhand".equals(slot);
        boolean isOff = "offhand".equals(slot);
        return switch (mode) {
            case "equip" -> isEquip;
            case "equip_main" -> isEquip || isMain;
            case "equip_main_off" -> isEquip || isMain || isOff;
            default -> true;
        };
    }
    
    // 显示命令帮助
    private static int showRootHelp(CommandContext<CommandSourceStack> context) {
        // Static text that nothing ties to register, so it has to be updated by hand when branches
        // are added or removed there.
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("===== /profession 指令帮助 ====="), false);
        source.m_288197_(() -> Component.m_237113_("/profession list - 列出所有职业"), false);
        source.m_288197_(() -> Component.m_237113_("/profession info <职业ID> - 查看某个职业的详细信息"), false);
        source.m_288197_(() -> Component.m_237113_("/profession dump_attributes - 导出当前已注册的所有 Attribute 注册名到文件"), false);
        source.m_288197_(()-> Component.m_237113_("/profession reload <all|professions|items> - 重载职业/物品职业配置"), false);
        source.m_288197_(() -> Component.m_237113_("/profession player set <职业ID> [玩家] - 为玩家设置职业"), false);
        source.m_288197_(() -> Component.m_237113_("/profession player reset [玩家] - 重置玩家职业"), false);
        source.m_288197_(() -> Component.m_237113_("/profession player addxp <数量> [玩家] - 添加职业经验"), false);
        source.m_288197_(() -> Component.m_237113_("/profession player addxpradius <数量> <半径> - 给范围内玩家加经验"), false);
        source.m_288197_(() -> Component.m_237113_("/profession player info - 查看自己的职业信息"), false);
        source.m_288197_(() -> Component.m_237113_("/profession tree - 打开职业树界面"), false);
        source.m_288197_(() -> Component.m_237113_("/profession export <职业ID> <nbtMode> - 导出职业配置文件 (nbtMode: none/all/equip/equip_main/equip_main_off)"), false);
        source.m_288197_(() -> Component.m_237113_("=============================="), false);
        return 1;
    }
    
    // 打开职业选择树界面
    private static int openProfessionTree(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Hands S2COpenProfessionTreeMessage to sendTo for the source's player and returns 1
        // without waiting for any reply.
        Player player = context.getSource().m_81375_();
        
        // 发送打开职业树界面的网络包到客户端
        S2COpenProfessionTreeMessage.sendTo(player);
        return 1;
    }
}
