// Stand-in for Minecraft's EntitySelector (not the game): a parsed player name or @s/@p, resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** @s: the source's player; @p: the nearest living player to the source's position; else the player of that name. */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        if (text.equals("@s")) {
            found = source.m_230896_();
        } else if (text.equals("@p")) {
            Vec3 pos = source.m_81371_();
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : source.m_81377_().getPlayers()) {
                double distance = player.m_20182_().m_82557_(pos);
                if (player.m_6084_() && distance < best) {
                    best = distance;
                    found = player;
                }
            }
        } else {
            for (ServerPlayer player : source.m_81377_().getPlayers()) {
                if (player.m_7755_().getString().equalsIgnoreCase(text)) {
                    found = player;
                    break;
                }
            }
        }
        if (found == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }
}
