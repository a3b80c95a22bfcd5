// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemModel, written from the addon's callers.
package net.minecraft.client.renderer.item;

public interface ItemModel {
    public static class BakingContext {
    }
    public interface Unbaked {
    }
}
