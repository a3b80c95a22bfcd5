// Stand-in for Minecraft: net.minecraft.core.component.DataComponentMap, written from the addon's callers.
package net.minecraft.core.component;

public class DataComponentMap {
    public static class Builder {
    }
}
