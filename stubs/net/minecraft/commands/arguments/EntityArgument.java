// Stand-in for Minecraft's EntityArgument (not the game): a single-player argument (a name, @s or @p).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s and @p are read, without bracketed options, and no UUID is accepted, unlike
        // Minecraft, whose selectors also take @a, @r, @e and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '@" + kind + "'");
            }
            return new EntitySelector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw reader.error("Invalid name or UUID");
        }
        return new EntitySelector(name);
    }
}
