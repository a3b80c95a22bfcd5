/*
 * Builds a light and a dark render type over the solid texture with a fixed grey tint. The reload
 * cache holds one type per boolean key and rebuilds them after a renderer reload. The two types
 * are used for the two surface groups of each flywheel.
 */
package com.cytavo.client.render;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/// Tinted cutout render types for the flywheel surfaces.
public final class TurbineRenderTypes {

    private static final RendererReloadCache<Boolean, RenderType> FLYWHEEL = new RendererReloadCache<>(light -> {
        // True selects the brighter grey, .539, and false selects .195; the same value goes to the
        // red, green and blue channels, with alpha 1.
        float tint = light ? .539F : .195F;
        return SourceDrawTint.create(
                "cytavo_turbine_float_" + (light ? "light" : "dark"),
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_CULL)
                        .withTexture("Sampler0", TurbineMeshes.SOLID)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                        .createRenderSetup(),
                tint, tint, tint, 1F);
    });

    private TurbineRenderTypes() {
    }

    /// Returns the light or dark tinted flywheel render type.
    public static RenderType flywheel(boolean light) {
        // Two calls with the same key return the cached instance.
        return FLYWHEEL.get(light);
    }
}
