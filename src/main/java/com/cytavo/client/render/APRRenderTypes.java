/*
 * Builds one world pipeline for APR preview cubes and a reload-cached render type per component
 * role that binds that role's texture. forEach exposes the pipeline so it can be registered.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class APRRenderTypes {
    /**
     * Uses the entity shaders with emissive, no-overlay and no-cardinal-lighting defines, quad
     * topology and back-face culling. Colour blends by source alpha, while ONE/ZERO for alpha
     * writes the source alpha as is.
     */
    private static final RenderPipeline PREVIEW = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.parse("cytavo:pipeline/apr_preview"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withShaderDefine("ALPHA_CUTOUT", 0.0F)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .withCull(true)
            .withColorTargetState(new ColorTargetState(new BlendFunction(
                    BlendFactor.SRC_ALPHA,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendFactor.ONE,
                    BlendFactor.ZERO
            )))
    );
    /**
     * Each role's Sampler0 comes from APRMeshes.previewTexture, the same image the Flywheel
     * PREVIEW material uses for that role.
     */
    private static final RendererReloadCache<Integer, RenderType> TYPES = new RendererReloadCache<>(role -> SourceDrawTint.create(
            "cytavo_apr_preview",
            RenderSetup.builder(PREVIEW)
                    .withTexture("Sampler0", APRMeshes.previewTexture(role))
                    .createRenderSetup(),
            1.0F,
            1.0F,
            1.0F,
            0.75F
    ));

    private APRRenderTypes() {
    }

    public static RenderType preview(int role) {
        return TYPES.get(role);
    }

    /**
     * Only the shared pipeline is passed on; the per-role render types are built lazily through
     * preview().
     */
    public static void forEach(Consumer<RenderPipeline> registrar) {
        registrar.accept(PREVIEW);
    }
}
