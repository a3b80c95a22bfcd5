// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.QuadCollection, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;

public class QuadCollection {
    public static final QuadCollection EMPTY = new QuadCollection(List.of());

    private final List<BakedQuad> all;

    public QuadCollection(List<BakedQuad> all) {
        this.all = List.copyOf(all);
    }

    public List<BakedQuad> getAll() {
        return all;
    }

    public List<BakedQuad> getQuads(Direction direction) {
        // Any non-null face gives an empty list here; Minecraft returns the quads culled against
        // that face.
        return direction == null ? all : List.of();
    }

    public static class Builder {
        private final List<BakedQuad> quads = new ArrayList<>();

        public Builder addUnculledFace(BakedQuad quad) {
            quads.add(quad);
            return this;
        }

        public QuadCollection build() {
            return new QuadCollection(quads);
        }
    }
}
