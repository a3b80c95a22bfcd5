/*
 * Supplies the client side of the RBMK smoke particle: a hook that spawns it, its particle group,
 * a render pipeline, a native render type built on that pipeline, and a retained Flywheel model.
 * The pipeline and both render assets draw the same texture. The pipeline is built when the class
 * loads, while the render type and the model are each held in a nested class that builds them only
 * on first access. Callers pass their own registrar callbacks to forEachGroup and forEachPipeline;
 * the pipeline should be registered before nativeType is used, since that render type is built on
 * it.
 */
package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.WorldRenderPipeline;
import com.cytavo.blockentity.machine.pwr.RBMKSmokeBlockEntity;
import com.cytavo.client.particle.RBMKSmokeParticle;
import com.cytavo.particle.RBMKSmokeGroup;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** Registration hooks for the RBMK smoke particle: the native render type
 * and the retained Flywheel model share one texture. */
public final class RBMKSmokeRenderers {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/particle/contrail.png");
	/**
	 * Blends by source alpha with back faces culled, and runs the entity shaders with overlay and
	 * cardinal lighting compiled out.
	 */
	public static final RenderPipeline PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
		.withLocation(Identifier.parse("cytavo:pipeline/rbmk_debris_smoke"))
		.withVertexShader("core/entity").withFragmentShader("core/entity")
		.withShaderDefine("NO_OVERLAY")
		.withShaderDefine("NO_CARDINAL_LIGHTING")
		.withShaderDefine("ALPHA_CUTOUT", Math.nextUp(1.0F / 255.0F))
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
		.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA)))
		.withVertexBinding(0, DefaultVertexFormat.ENTITY)
		.withPrimitiveTopology(PrimitiveTopology.QUADS)
		// Depth is tested but not written.
		.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
		.withCull(true));

	private RBMKSmokeRenderers() {}

	public static void initialize() {
		// Installs a static hook on the block entity; each call casts the reactor's level to
		// ClientLevel, so it must only run on the client side.
		RBMKSmokeBlockEntity.CLIENT_SMOKE = reactor -> {
			BlockPos pos = reactor.getBlockPos();
			// Spawns the particle centred on the block's top face, so a reactor at (10, 64, 3)
			// emits at (10.5, 65.0, 10.5 to 3.5), scaled by the reactor's own scale.
			Minecraft.getInstance().particleEngine.add(new RBMKSmokeParticle(
				(ClientLevel)reactor.getLevel(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, reactor.scale()));
		};
	}

	public static void forEachGroup(BiConsumer<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> registrar) {
		// The group is created by a constructor reference that takes the particle engine.
		registrar.accept(RBMKSmokeParticle.GROUP, RBMKSmokeGroup::new);
	}

	public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		registrar.accept(PIPELINE);
	}

	public static RenderType nativeType() {
		// Reading this field first loads Assets, which builds the render type on demand.
		return Assets.NATIVE;
	}

	public static Model model() {
		return Models.MODEL;
	}

	public static void initModels() {
		// Calling the empty init method loads Models, so the model is built now instead of on the
		// first call to model.
		Models.init();
	}

	private static final class Assets {
		/**
		 * Binds the shared texture to Sampler0 and enables the lightmap, matching the pipeline's
		 * two sampler bind group.
		 */
		private static final RenderType NATIVE = RenderType.create("cytavo_rbmk_debris_smoke",
			RenderSetup.builder(PIPELINE)
				.withTexture("Sampler0", TEXTURE)
				.useLightmap()
				.createRenderSetup());
	}

	private static final class Models {
		/**
		 * Only colour is written, with order-independent transparency, flat light, linear fog and
		 * a custom cutout shader, mirroring the native pipeline's no-depth-write setup.
		 */
		private static final Model MODEL = new SingleMeshModel(FogQuadMesh.INSTANCE,
			SimpleMaterial.builder()
				.texture(TEXTURE)
				.mipmap(false)
				.useOverlay(false)
				.transparency(Transparency.ORDER_INDEPENDENT)
				.writeMask(WriteMask.COLOR)
				.cutout(new SimpleCutoutShader(Identifier.parse("cytavo:cutout/rbmk_debris_smoke.glsl")))
				.light(LightShaders.FLAT)
				.useLight(true)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(true)
				.fog(FogShaders.LINEAR)
				.build());
		/**
		 * Empty on purpose; its only job is to trigger class initialisation.
		 */
		static void init() {}
	}
}
