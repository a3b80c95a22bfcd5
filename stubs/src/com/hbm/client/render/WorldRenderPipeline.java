// Stand-in for the host mod (com.hbm): com.hbm.client.render.WorldRenderPipeline, written from the addon's callers.
package com.hbm.client.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Builds world pipelines the host registers for mods (and for shader packs). */
public final class WorldRenderPipeline {
    /** Entity cutout pipeline with back faces culled. */
    public static final RenderPipeline ONE_SIDED_CUTOUT_PIPELINE = null;

    private WorldRenderPipeline() {
    }

    /** Builds and registers the pipeline. */
    public static RenderPipeline of(RenderPipeline.Builder builder) {
        return null;
    }

    /** Builds the pipeline as an entity pipeline, lit or not. */
    public static RenderPipeline entity(RenderPipeline.Builder builder, boolean lit) {
        return null;
    }

    /** Builds the pipeline drawn in submission order, depth-tested. */
    public static RenderPipeline orderedDepth(RenderPipeline.Builder builder) {
        return null;
    }

    /** One-sided cutout entity render type for the texture. */
    public static RenderType oneSidedCutout(Identifier texture) {
        return null;
    }
}
