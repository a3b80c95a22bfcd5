// Stand-in for Minecraft: net.minecraft.util.random.Weighted, written from the addon's callers.
package net.minecraft.util.random;

/** A value with a weight. */
public record Weighted<T>(T value, int weight) {
}
