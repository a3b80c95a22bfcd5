// Stand-in for the host mod (com.hbm): com.hbm.client.render.BobbleRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.render.loader.HFRWavefrontObject;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** Draws bobblehead figures. */
public final class BobbleRenderer {
    private BobbleRenderer() {
    }

    /** The figure's body: one group of a mesh. */
    public record Body(HFRWavefrontObject mesh, int part) {
    }

    /** Extra posing of a figure's parts. */
    @FunctionalInterface
    public interface Posing {
        void pose(String part, org.joml.Matrix4f pose);
    }

    /** Texture, posing and (lazily loaded) body of a figure. */
    public record Figure(Identifier texture, Posing posing, Supplier<Body> body) {
    }
}
