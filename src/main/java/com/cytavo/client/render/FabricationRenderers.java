/*
 * Rendering assets for the fabrication particles: a custom pipeline for arc smoke, the particle
 * groups for sparks and smoke, and a Flywheel model for smoke quads. The SMOKE pipeline adds
 * source times source colour to the destination, so a channel of 0.5 adds 0.25, and its alpha
 * cutout sits just above 1/255, the smallest nonzero 8-bit alpha. The render type and the model
 * live in nested holder classes, so each is built on first use, and initModels lets callers force
 * the model to be built at a chosen time.
 */
package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.particle.QuadParticleGroup;
import com.cytavo.client.particle.ArcSmokeParticle;
import com.cytavo.client.particle.FabricationSpark;
import com.cytavo.particle.FabricationSparkGroup;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.DepthTest;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.FogShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleCutoutShader;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class FabricationRenderers {
	/**
	 * Shared by the native smoke render type and the Flywheel material, so both paths draw the
	 * same sprite.
	 */
	public static final Identifier SMOKE_TEXTURE = Identifier.parse("cytavo:textures/particle/arc_smoke.png");
	// Additive smoke pipeline on the entity shader: no depth writes, no culling.
	public static final RenderPipeline SMOKE = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
		.withLocation(Identifier.parse("cytavo:pipeline/arc_smoke"))
		.withVertexShader("core/entity")
		.withFragmentShader("core/entity")
		.withShaderDefine("NO_OVERLAY")
		.withShaderDefine("NO_CARDINAL_LIGHTING")
		.withShaderDefine("ALPHA_CUTOUT",Math.nextUp(1F/255F))
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
		.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_COLOR,BlendFactor.ONE)))
		.withVertexBinding(0, DefaultVertexFormat.ENTITY)
		.withPrimitiveTopology(PrimitiveTopology.QUADS)
		.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(),false))
		.withCull(false));

	private FabricationRenderers() {}

	public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		// SMOKE is the only pipeline to register.
		registrar.accept(SMOKE);
	}

	public static void forEachGroup(BiConsumer<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> registrar) {
		registrar.accept(FabricationSpark.GROUP, FabricationSparkGroup::new);
		// The smoke group uses Assets.NATIVE; reading it loads Assets, so the render type is
		// created when this factory first runs.
		registrar.accept(ArcSmokeParticle.GROUP, engine -> new QuadParticleGroup(engine, Assets.NATIVE));
	}

	public static Model smokeModel() {
		// Reading MODEL loads Models if initModels has not done so already.
		return Models.MODEL;
	}

	public static void initModels() {
		Models.init();
	}

	private static final class Assets {
		/**
		 * Binds the smoke texture to Sampler0 and adds the lightmap, filling the sampler bind
		 * group the SMOKE pipeline declares.
		 */
		private static final RenderType NATIVE = RenderType.create(
			"cytavo_arc_smoke",
			RenderSetup.builder(SMOKE)
				.withTexture("Sampler0",SMOKE_TEXTURE)
				.useLightmap()
				.createRenderSetup());
	}

	// Flywheel model for the smoke quads; loaded when the class is first touched.
	private static final class Models {
		/**
		 * Several settings match the SMOKE pipeline: no overlay, no cardinal lighting, no
		 * back-face culling, and colour writes only.
		 */
		private static final Model MODEL = new SingleMeshModel(
			FogQuadMesh.INSTANCE,
			SimpleMaterial.builder()
				.texture(SMOKE_TEXTURE)
				.mipmap(false)
				.useOverlay(false)
				.transparency(Transparency.GLINT)
				.writeMask(WriteMask.COLOR)
				.depthTest(DepthTest.LEQUAL)
				.cutout(new SimpleCutoutShader(Identifier.parse("hbm:cutout/particle.glsl")))
				.light(LightShaders.FLAT)
				.useLight(true)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(false)
				.fog(FogShaders.LINEAR)
				.build());

		/**
		 * Has no body; calling it only makes the JVM initialise Models and so build MODEL.
		 */
		static void init() {}
	}
}
