// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelPart, written from the addon's callers.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public final class ModelPart {
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public static class Cube {
        public final Polygon[] polygons;

        public Cube(int u, int v, float x, float y, float z, float width, float height, float depth, float growX, float growY,
                float growZ, boolean mirror, float textureWidth, float textureHeight, Set<Direction> visibleFaces) {
            // Builds no polygons and ignores every argument, while the game makes one polygon per
            // visible face.
            this.polygons = new Polygon[0];
        }
    }

    public record Polygon(Vertex[] vertices, Vector3fc normal) {
    }

    public record Vertex(float x, float y, float z, float u, float v) {
    }
}
