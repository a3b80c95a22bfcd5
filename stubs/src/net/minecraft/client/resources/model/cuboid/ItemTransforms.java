// Stand-in for Minecraft: net.minecraft.client.resources.model.cuboid.ItemTransforms, written from the addon's callers.
package net.minecraft.client.resources.model.cuboid;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
