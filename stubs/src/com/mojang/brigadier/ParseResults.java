// Stand-in for Brigadier: com.mojang.brigadier.ParseResults, written from the addon's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The outcome of parsing: the context when a command was found, else the error that stopped
 * the parse; and the reader where parsing ended.
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException exception) {
        this.context = context;
        this.reader = reader;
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
