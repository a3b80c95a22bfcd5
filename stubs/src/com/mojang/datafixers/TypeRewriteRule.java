// Stand-in for DataFixerUpper: com.mojang.datafixers.TypeRewriteRule, written from the addon's callers.
package com.mojang.datafixers;

/** Rewrites saved values; a rule leaves values of types it does not handle as they are. */
@FunctionalInterface
public interface TypeRewriteRule {
    /**
     * DataFixerUpper rewrites a Type, not a value as here.
     */
    Typed<?> rewrite(Typed<?> input);

    static TypeRewriteRule seq(TypeRewriteRule... rules) {
        return input -> {
            Typed<?> value = input;
            for (TypeRewriteRule rule : rules) value = rule.rewrite(value);
            return value;
        };
    }
}
