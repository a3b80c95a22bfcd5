// Stand-in for Minecraft: net.minecraft.client.renderer.item.CuboidItemModelWrapper, written from the addon's callers.
package net.minecraft.client.renderer.item;

public class CuboidItemModelWrapper {
    public interface Unbaked {
    }
}
