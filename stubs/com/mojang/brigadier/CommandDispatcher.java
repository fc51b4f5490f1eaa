// Stand-in for Brigadier's CommandDispatcher (not the game): holds the command tree, parses a typed line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a root command; one with the same name is merged into the existing node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
        return match.node().getCommand().run(new CommandContext<>(source, input, match.arguments()));
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    // Called with the reader just past `node`'s text. Tries the usable children (literals first) and
    // returns the first full match; otherwise throws the error of the failure that got furthest.
    private Match<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return new Match<>(node, arguments);
            }
            throw reader.error("Unknown or incomplete command");
        }
        if (node != root) {
            // a node's text is followed by one space, which must lead to more text
            if (!reader.canRead(2)) {
                throw reader.error("Incorrect argument for command");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        node.getChildren().stream().filter(c -> c instanceof LiteralCommandNode).forEach(children::add);
        node.getChildren().stream().filter(c -> !(c instanceof LiteralCommandNode)).forEach(children::add);

        CommandSyntaxException deepest = null;
        List<CommandSyntaxException> argumentErrors = new ArrayList<>();
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) {
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                argumentErrors.add(e);
                continue;
            }
            try {
                return parseNodes(child, reader, source, childArguments);
            } catch (CommandSyntaxException e) {
                if (deepest == null || e.getCursor() > deepest.getCursor()) {
                    deepest = e;
                }
            }
        }
        if (deepest != null) {
            throw deepest;
        }
        if (argumentErrors.size() == 1) {
            throw argumentErrors.get(0);
        }
        reader.setCursor(start);
        throw reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }
}
