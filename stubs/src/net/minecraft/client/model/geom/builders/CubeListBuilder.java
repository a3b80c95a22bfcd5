// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.CubeListBuilder, written from the addon's callers.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** The cubes of one model part, each with its texture offset. */
public class CubeListBuilder {
    private final List<float[]> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        cubes.add(new float[] {x, y, z, width, height, depth, grow.grow, u, v});
        return this;
    }
}
