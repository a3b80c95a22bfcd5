// Stand-in for Minecraft: net.minecraft.core.HolderLookup, written from the addon's callers.
package net.minecraft.core;

public class HolderLookup {
    public static class Provider {
    }
}
