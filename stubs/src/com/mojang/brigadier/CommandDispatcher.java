// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** Parses a command string against the registered tree and runs the matched node's command. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        CommandNode<S> leaf = match(root, reader, source, arguments, failure);
        if (leaf == null) {
            throw failure.error != null ? failure.error
                    : new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return leaf.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private static final class Failure {
        CommandSyntaxException error;

        void offer(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) error = e;
        }
    }

    /** Returns the executable node the rest of the input leads to below node, or null. */
    private CommandNode<S> match(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        String input = reader.getString();
        boolean any = false;
        // Unlike Brigadier, this loop tries every usable child in insertion order, even after a
        // literal matches the word, and the first complete path wins. Brigadier considers only the
        // matching literal in that case and keeps all parses so it can pick the best one.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Object value = null;
            if (child.isLiteral()) {
                int end = input.indexOf(' ', start);
                String word = input.substring(start, end < 0 ? input.length() : end);
                if (!word.equals(child.getName())) continue;
                reader.setCursor(start + word.length());
            } else {
                try {
                    value = child.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    failure.offer(e);
                    any = true;
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    failure.offer(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, reader.getCursor()));
                    any = true;
                    continue;
                }
            }
            any = true;
            if (value != null) arguments.put(child.getName(), value);
            if (!reader.canRead()) {
                if (child.getCommand() != null) return child;
                failure.offer(new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor()));
            } else {
                reader.skip();
                CommandNode<S> leaf = match(child, reader, source, arguments, failure);
                if (leaf != null) return leaf;
            }
            if (value != null) arguments.remove(child.getName());
        }
        if (!any) {
            failure.offer(new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                    input, start));
        }
        reader.setCursor(start);
        return null;
    }
}
