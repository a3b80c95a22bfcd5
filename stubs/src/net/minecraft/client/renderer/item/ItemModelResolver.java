// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemModelResolver, written from the addon's callers.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
