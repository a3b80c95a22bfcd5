// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTab, written from the addon's callers.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class DisplayItemsGenerator {
    }
    public static class ItemDisplayParameters {
    }
    public interface Output {
    }
    public static class TabVisibility {
    }
    public static class Type {
    }
}
