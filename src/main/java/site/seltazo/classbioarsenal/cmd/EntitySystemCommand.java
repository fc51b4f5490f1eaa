/*
 * Registers a "cba_entity reload" command behind a permission check. Running it tells the source
 * that a reload is starting, passes a value taken from the server to EntitySystemManager.reload,
 * then reports success in green and returns 1.
 */
package site.seltazo.classbioarsenal.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;

/**
 * 实体系统命令处理器
 * 提供实体系统配置的管理命令
 */
public class EntitySystemCommand {

    /**
     * The permission check sits on the root literal, so it covers "reload" and any subcommand
     * later added under "cba_entity".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cba_entity")
            .requires(source -> source.m_6761_(2)) // 需要OP权限等级2
            .then(Commands.m_82127_("reload")
                .executes(EntitySystemCommand::reloadEntityConfigs)));
    }

    /**
     * 重新加载实体系统配置
     */
    private static int reloadEntityConfigs(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("正在重新加载实体系统配置..."), true);
        
        // 执行重新加载
        EntitySystemManager.reload(server.m_177941_());
        
        // The success message is sent whenever reload returns normally. An exception from reload
        // skips it and propagates out of the command, because nothing here catches it.
        source.m_288197_(() -> Component.m_237113_("实体系统配置已成功重新加载！")
            .m_130940_(ChatFormatting.GREEN), true);
        
        // A normal run always returns 1.
        return 1;
    }
}
