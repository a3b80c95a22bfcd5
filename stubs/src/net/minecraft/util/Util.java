// Stand-in for Minecraft: net.minecraft.util.Util, written from the addon's callers.
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Holds only the two memoize helpers, unlike Minecraft's Util, which has many more.
 */
public final class Util {
    private Util() {
    }

    /** The function, remembering each result by argument. */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return argument -> cache.computeIfAbsent(argument, function);
    }

    public static <T, U, R> BiFunction<T, U, R> memoize(BiFunction<T, U, R> function) {
        Map<com.mojang.datafixers.util.Pair<T, U>, R> cache = new ConcurrentHashMap<>();
        return (first, second) -> cache.computeIfAbsent(com.mojang.datafixers.util.Pair.of(first, second),
                pair -> function.apply(pair.getFirst(), pair.getSecond()));
    }
}
