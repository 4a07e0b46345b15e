// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal node (type == null) or an argument node; the root has an empty name. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    /** Adds a child, merging into an existing child of the same name. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        // On a merge, Brigadier keeps the existing node's requirement, while this stub replaces it
        // with the requirement of the incoming node.
        if (node.requirement != null) existing.requirement = node.requirement;
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }
}
