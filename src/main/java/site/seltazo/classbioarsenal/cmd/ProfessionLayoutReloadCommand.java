package site.seltazo.classbioarsenal.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * 职业布局配置重载命令
 */
public class ProfessionLayoutReloadCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the leaf layouts node carries the level 2 check, so it gates this executor and
        // nothing else registered under profession.
        dispatcher.register(Commands.m_82127_("profession")
            .then(Commands.m_82127_("reload")
                .then(Commands.m_82127_("layouts")
                    .requires(source -> source.m_6761_(2))
                    .executes(ProfessionLayoutReloadCommand::reloadLayouts))));
    }

    /**
     * 重载职业布局配置
     */
    private static int reloadLayouts(CommandContext<CommandSourceStack> context) {
        try {
            // 以当前选中的数据包重新加载服务器资源
            // The reload may finish later: success or failure is reported when it completes.
            context.getSource().m_81377_().m_129861_(
                context.getSource().m_81377_().m_129891_().m_10523_()
            ).whenComplete((done, error) -> {
                if (error == null) {
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("§a职业布局配置已重新加载！"),
                        true
                    );
                } else {
                    context.getSource().m_81352_(Component.m_237113_("§c重载失败: " + error.getMessage()));
                }
            });

            return 1;
        } catch (Exception e) {
            // A failure thrown at once goes to the sender alone and the command returns 0; an
            // exception without a message shows as "null".
            context.getSource().m_81352_(
                Component.m_237113_("§c重载失败: " + e.getMessage())
            );
            return 0;
        }
    }
}
