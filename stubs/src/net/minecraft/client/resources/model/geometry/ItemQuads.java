// Stand-in for Minecraft: net.minecraft.client.resources.model.geometry.ItemQuads, written from the addon's callers.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public record ItemQuads(List<BakedQuad> quads) {
    public static ItemQuads split(List<BakedQuad> quads) {
        return new ItemQuads(List.copyOf(quads));
    }
}
