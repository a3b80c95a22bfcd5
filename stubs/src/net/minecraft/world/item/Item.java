// Stand-in for Minecraft: net.minecraft.world.item.Item, written from the addon's callers.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
    public static class TooltipContext {
    }
}
