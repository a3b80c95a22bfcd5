// Stand-in for Brigadier: com.mojang.brigadier.CommandDispatcher, written from the addon's callers.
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

/**
 * Holds the command tree, parses input against it and runs the command found. Words are
 * separated by one space; literals are tried before arguments, and the first path that reads
 * the whole input and ends at a node with a command wins.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node stored under the name, which after a merge is the earlier one, whereas
        // Brigadier returns the node just built.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getContext() == null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        StringReader reader = new StringReader(command);
        CommandContext<S> context = parseNodes(root, reader, source, new LinkedHashMap<>(), errors);
        if (context != null) return new ParseResults<>(context, null);
        CommandSyntaxException error = errors.isEmpty()
                ? CommandSyntaxException.error("Unknown or incomplete command, see below for error", command)
                : errors.getLast();
        return new ParseResults<>(null, error);
    }

    /**
     * Takes the first path that works and follows no redirects or forks, unlike Brigadier, which
     * weighs every candidate and keeps the best parse.
     */
    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                         List<CommandSyntaxException> errors) {
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode<S>) candidates.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode<S>)) candidates.add(child);
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            StringReader attempt = new StringReader(reader);
            Map<String, Object> values = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(attempt);
                if (value != null) values.put(child.getName(), value);
                if (attempt.canRead() && attempt.peek() != ' ')
                    throw CommandSyntaxException.error("Expected whitespace to end one argument, but found trailing data", attempt);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!attempt.canRead()) {
                if (child.getCommand() != null) return new CommandContext<>(source, reader.getString(), values, child.getCommand());
                errors.add(CommandSyntaxException.error("Unknown or incomplete command, see below for error", attempt));
                continue;
            }
            attempt.skip();
            CommandContext<S> found = parseNodes(child, attempt, source, values, errors);
            if (found != null) return found;
        }
        return null;
    }
}
