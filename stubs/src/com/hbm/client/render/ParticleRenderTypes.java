// Stand-in for the host mod (com.hbm): com.hbm.client.render.ParticleRenderTypes, written from the addon's callers.
package com.hbm.client.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Shaders, snippets and render types for particles and effects. */
public final class ParticleRenderTypes {
    public static final RenderPipeline.Snippet MATRICES_NO_FOG_SNIPPET = new RenderPipeline.Snippet();
    /** Entity shader that fades with distance instead of fogging. */
    public static final Identifier ENTITY_FADE = Identifier.fromNamespaceAndPath("hbm", "core/entity_fade");
    public static final Identifier ENTITY_NO_FOG = Identifier.fromNamespaceAndPath("hbm", "core/entity_nofog");
    public static final Identifier LIGHTNING_NO_FOG = Identifier.fromNamespaceAndPath("hbm", "core/lightning_nofog");
    public static final Identifier TEXT_FADE = Identifier.fromNamespaceAndPath("hbm", "core/text_fade");

    private ParticleRenderTypes() {
    }

    /** Lit, translucent particle quads with the texture. */
    public static RenderType litTranslucent(Identifier texture) {
        return null;
    }
}
