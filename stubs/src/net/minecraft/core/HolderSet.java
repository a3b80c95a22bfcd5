// Stand-in for Minecraft: net.minecraft.core.HolderSet, written from the addon's callers.
package net.minecraft.core;

public class HolderSet<T> {
    public static class Named {
    }
}
