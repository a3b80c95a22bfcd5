/*
 * Defines the two pipelines and render types a null figure is drawn with: an emissive eye layer
 * and a translucent body layer, each sampling its own texture. Both cut out texels with alpha
 * below 0.1 and draw without face culling; only the body blends translucently and reads the
 * lightmap, which matches the full-bright light given to the eye pass in NullNativeRenderer.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.Consumer;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class NullRenderTypes {
	public static final Identifier BODY_TEXTURE = Identifier.parse("cytavo:textures/omfgitsnullminecraft.png");
	public static final Identifier EYE_TEXTURE = Identifier.parse("cytavo:textures/omfgitsnullminecraft_e.png");

	public static final RenderPipeline EYE_PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(
					RenderPipelines.ENTITY_EMISSIVE_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/null_eyes"))
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("NO_CARDINAL_LIGHTING")
			.withShaderDefine("ALPHA_CUTOUT", 0.1f)
			.withCull(false));
	public static final RenderPipeline BODY_PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(
					RenderPipelines.ENTITY_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/null_body"))
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("ALPHA_CUTOUT", 0.1f)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false));

	public static final RenderType EYES = RenderType.create("cytavo_null_eyes", RenderSetup.builder(EYE_PIPELINE)
			.withTexture("Sampler0", EYE_TEXTURE).createRenderSetup());
	public static final RenderType BODY = RenderType.create("cytavo_null_body", RenderSetup.builder(BODY_PIPELINE)
			.withTexture("Sampler0", BODY_TEXTURE).useLightmap().createRenderSetup());

	private NullRenderTypes() {}

	/**
	 * Passes each of the two pipelines, eyes then body, to the consumer.
	 */
	public static void pipelines(Consumer<RenderPipeline> consumer) {
		consumer.accept(EYE_PIPELINE);
		consumer.accept(BODY_PIPELINE);
	}
}
