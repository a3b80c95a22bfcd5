// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.BakedQuad, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

public class BakedQuad {
    public static class MaterialInfo {
    }
}
