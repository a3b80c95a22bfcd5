// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.QuadCollection, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

public class QuadCollection {
    public static class Builder {
    }
}
