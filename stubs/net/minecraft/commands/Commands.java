// Stand-in for Minecraft's Commands (not the game): the server's dispatcher with the vanilla give and summon commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only these two commands exist, without the NBT arguments of Minecraft's give and summon,
        // and targets resolves to one player where Minecraft's may match several.
        dispatcher.register(m_82127_("give")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91466_())
                        .then(m_82129_("item", new IdArgument())
                                .executes(context -> give(context, 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
        dispatcher.register(m_82127_("summon")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("entity", new IdArgument())
                        .executes(context -> summon(context, context.getSource().m_81371_()))
                        .then(m_82129_("x", new CoordinateArgument())
                                .then(m_82129_("y", new CoordinateArgument())
                                        .then(m_82129_("z", new CoordinateArgument())
                                                .executes(context -> summon(context, position(context))))))));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: runs the line (leading "/" optional); errors are reported, result 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            Main.print("[!] " + e.getMessage());
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "targets");
        ResourceLocation id = context.getArgument("item", ResourceLocation.class);
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            context.getSource().m_81352_(Component.m_237113_("Unknown item '" + id + "'"));
            return 0;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // One stack holds the whole count even past the item's stack limit, unlike Minecraft's
        // give, which splits the count into full stacks.
        ItemStack stack = new ItemStack(item, count);
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
        String name = player.m_7755_().getString();
        // The item is named by its id, where Minecraft's message shows the stack's display name.
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + name), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = context.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        if (type == null) {
            source.m_81352_(Component.m_237113_("Unknown entity '" + id + "'"));
            return 0;
        }
        Entity entity = type.m_20615_(source.m_81372_());
        if (entity == null) {
            source.m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        entity.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        source.m_81372_().m_7967_(entity);
        source.m_288197_(() -> Component.m_237113_("Summoned new " + id + " (id " + entity.m_19879_() + ")"), true);
        return 1;
    }

    private static Vec3 position(CommandContext<CommandSourceStack> context) {
        Vec3 base = context.getSource().m_81371_();
        return new Vec3(context.getArgument("x", Coordinate.class).resolve(base.f_82479_),
                context.getArgument("y", Coordinate.class).resolve(base.f_82480_),
                context.getArgument("z", Coordinate.class).resolve(base.f_82481_));
    }

    /** A registry id; "diamond_sword" means "minecraft:diamond_sword". */
    private static final class IdArgument implements ArgumentType<ResourceLocation> {
        @Override
        public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            String text = reader.readUntilSpace();
            ResourceLocation id = text.isEmpty() ? null
                    : ResourceLocation.m_135820_(text.indexOf(':') < 0 ? "minecraft:" + text : text);
            if (id == null) {
                reader.setCursor(start);
                throw reader.error("Invalid ID");
            }
            return id;
        }
    }

    /** One coordinate: a plain number, or "~" / "~n" relative to the source's position. */
    private record Coordinate(boolean relative, double value) {
        double resolve(double base) {
            return relative ? base + value : value;
        }
    }

    private static final class CoordinateArgument implements ArgumentType<Coordinate> {
        @Override
        public Coordinate parse(StringReader reader) throws CommandSyntaxException {
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    return new Coordinate(true, 0);
                }
            }
            // A whole number stays as it is and "^" local coordinates are not read, unlike
            // Minecraft's summon position, which centres whole x and z values on the block (10
            // becomes 10.5).
            return new Coordinate(relative, reader.readDouble());
        }
    }
}
