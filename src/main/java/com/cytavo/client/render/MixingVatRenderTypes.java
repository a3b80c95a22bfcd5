/*
 * Defines the render pipeline and render type that MixingVatRenderer uses to draw the vat's fluid.
 * The pipeline runs the entity core shader without overlay, using quads, back-face culling,
 * default depth testing and alpha blending. FLUID binds the vat fluid texture to Sampler0 and
 * enables the lightmap. forEach gives its single pipeline to a consumer supplied by the caller.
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

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

final class MixingVatRenderTypes {
	private static final RenderPipeline PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/mixing_vat_fluid"))
			.withVertexShader("core/entity")
			.withFragmentShader("core/entity")
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("ALPHA_CUTOUT", 0.0F)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withVertexBinding(0,DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(DepthStencilState.DEFAULT)
			.withCull(true)
			.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA,BlendFactor.ONE_MINUS_SRC_ALPHA))));
	static final RenderType FLUID = RenderType.create("cytavo_mixing_vat_fluid",
			RenderSetup.builder(PIPELINE)
					.withTexture("Sampler0",MixingVatMeshes.FLUID)
					.useLightmap()
					.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
					.createRenderSetup());

	private MixingVatRenderTypes() {}

	static void forEach(Consumer<RenderPipeline> consumer) {
		consumer.accept(PIPELINE);
	}
}
