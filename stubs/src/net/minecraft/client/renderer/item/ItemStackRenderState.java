// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemStackRenderState, written from the addon's callers.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
    public static class FoilType {
    }
}
