// Stand-in for Brigadier: com.mojang.brigadier.ParseResults, written from the addon's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The outcome of parsing: the context when a command was found, else the error that stopped
 * the parse.
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    /**
     * Brigadier keeps a map of errors by node, via getExceptions, not one error.
     */
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandSyntaxException exception) {
        this.context = context;
        this.exception = exception;
    }

    /** The parsed command, or null when none was found. */
    public CommandContext<S> getContext() {
        return context;
    }

    public CommandSyntaxException getException() {
        return exception;
    }
}
