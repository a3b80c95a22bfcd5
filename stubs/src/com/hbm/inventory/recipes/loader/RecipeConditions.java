// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.RecipeConditions, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Named conditions recipe data can require ("name", or "!name" for its negation). */
public final class RecipeConditions {
    public static final Map<String, BooleanSupplier> FLAGS = new ConcurrentHashMap<>();

    private RecipeConditions() {
    }

    /** Whether recipe data requiring the condition loads now: the flag's value, negated for "!name"; an unknown flag fails. */
    public static boolean test(String condition) {
        boolean negated = condition.startsWith("!");
        String name = negated ? condition.substring(1) : condition;
        BooleanSupplier flag = FLAGS.get(name);
        if (flag == null) throw new IllegalArgumentException("Unknown recipe condition: " + name);
        return flag.getAsBoolean() != negated;
    }
}
