// Stand-in for Minecraft: net.minecraft.core.HolderGetter, written from the addon's callers.
package net.minecraft.core;

public class HolderGetter<T> {
}
