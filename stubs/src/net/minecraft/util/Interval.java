// Stand-in for Minecraft: net.minecraft.util.Interval, written from the addon's callers.
package net.minecraft.util;

/** A range of doubles. */
public record Interval(double minInclusive, double maxInclusive) {
    public static final Interval INFINITE = new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
}
