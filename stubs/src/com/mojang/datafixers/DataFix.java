// Stand-in for DataFixerUpper: com.mojang.datafixers.DataFix, written from the addon's callers.
package com.mojang.datafixers;

import com.mojang.datafixers.schemas.Schema;
import com.mojang.datafixers.types.Type;

import java.util.Objects;
import java.util.function.Function;

/** One data fix between two schemas. */
public abstract class DataFix {
    private final Schema outputSchema;
    private final boolean changesType;
    private TypeRewriteRule rule;

    public DataFix(Schema outputSchema, boolean changesType) {
        this.outputSchema = outputSchema;
        this.changesType = changesType;
    }

    protected abstract TypeRewriteRule makeRule();

    public final TypeRewriteRule getRule() {
        if (rule == null) rule = makeRule();
        return rule;
    }

    protected Schema getInputSchema() {
        return changesType ? outputSchema.getParent() : outputSchema;
    }

    protected Schema getOutputSchema() {
        return outputSchema;
    }

    /** A rule that applies {@code function} to every value of {@code type}. */
    protected TypeRewriteRule fixTypeEverywhereTyped(String name, Type<?> type, Function<Typed<?>, Typed<?>> function) {
        // Only a top-level value with a matching type name is rewritten; DataFixerUpper also
        // rewrites matching values nested in other types.
        return input -> Objects.equals(input.getType().reference().typeName(), type.reference().typeName())
                ? function.apply(input) : input;
    }
}
