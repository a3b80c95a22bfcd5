// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.ItemQuads, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

public class ItemQuads {
}
