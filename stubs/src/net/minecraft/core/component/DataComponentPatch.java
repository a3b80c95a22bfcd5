// Stand-in for Minecraft: net.minecraft.core.component.DataComponentPatch, written from the addon's callers.
package net.minecraft.core.component;

public class DataComponentPatch {
    public static class Builder {
    }
    public static class SplitResult {
    }
}
