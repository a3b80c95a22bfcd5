// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelPart, written from the addon's callers.
package net.minecraft.client.model.geom;

public class ModelPart {
    public static class Cube {
    }
    public static class Polygon {
    }
    public static class Vertex {
    }
}
