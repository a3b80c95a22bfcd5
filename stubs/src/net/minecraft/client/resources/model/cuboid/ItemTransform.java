// Stand-in for Minecraft: net.minecraft.client.resources.model.cuboid.ItemTransform, written from the addon's callers.
package net.minecraft.client.resources.model.cuboid;

public class ItemTransform {
}
