// Stand-in for Minecraft: net.minecraft.client.renderer.item.TrackingItemStackRenderState, written from the addon's callers.
package net.minecraft.client.renderer.item;

public class TrackingItemStackRenderState extends ItemStackRenderState {
}
