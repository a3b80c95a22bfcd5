// Stand-in for Minecraft: net.minecraft.core.Holder, written from the addon's callers.
package net.minecraft.core;

public class Holder<T> {
    public static class Reference {
    }
}
