// Stand-in for Minecraft: net.minecraft.util.random.WeightedList, written from the addon's callers.
package net.minecraft.util.random;

public class WeightedList<T> {
}
