/*
 * Draws the rainbow effect in the vanilla pipeline when Flywheel does not visualize the entity's
 * level. The pipeline tests depth without writing it, draws both faces and blends with the
 * lightning blend function over a plain white texture, so the vertex colours alone give the tint.
 * extractRenderState copies the yaw, pitch and colour flags. submit rotates by them and emits
 * every shell's vertices from RainbowGeometry at full brightness. The base entity submission runs
 * whether or not the shells were drawn here.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.render.util.Vertices;
import com.cytavo.entity.effect.RainbowEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Native renderer of the rainbow: nine additive, two-sided shells along the entity's facing, each
 * tinted from its colour flags (RainbowGeometry). RainbowVisual draws the same where Flywheel runs.
 */
public final class RainbowRenderer extends EntityRenderer<RainbowEntity, RainbowRenderer.State> {
	/// Full-bright additive shells: depth tested but not written, both faces drawn.
	public static final RenderPipeline PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/rainbow"))
			.withVertexShader("core/entity")
			.withFragmentShader(ParticleRenderTypes.ENTITY_FADE)
			.withShaderDefine("EMISSIVE")
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("NO_CARDINAL_LIGHTING")
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
			.withCull(false)
			.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING)));
	/**
	 * Binding a white texture as Sampler0 makes each vertex's colour the only thing that tints the
	 * shells.
	 */
	private static final RenderType SHELLS = RenderType.create("cytavo_rainbow", RenderSetup.builder(PIPELINE)
			.withTexture("Sampler0", RenderTextures.WHITE)
			.createRenderSetup());

	public RainbowRenderer(EntityRendererProvider.Context context) {
		super(context);
		// The rainbow casts no shadow.
		shadowRadius = 0;
	}

	/// The shells run four blocks ahead of the entity, so it is never culled by its own box.
	@Override
	protected boolean affectedByCulling(RainbowEntity entity) {
		return false;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(RainbowEntity entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Set whenever Flywheel can visualize this level; there is no forced-native path here.
		state.retained = VisualizationManager.supportsVisualization(entity.level());
		state.yaw = entity.getYRot();
		state.pitch = entity.getXRot();
		state.flags = entity.colorFlags();
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.retained) {
			poses.pushPose();
			// Yaw turns about Y, then the negated pitch about X, as in RainbowVisual.
			poses.mulPose(new Matrix4f().rotateY(state.yaw * Mth.DEG_TO_RAD).rotateX(-state.pitch * Mth.DEG_TO_RAD));
			int flags = state.flags;
			collector.submitCustomGeometry(poses, SHELLS, (pose, buffer) -> {
				for (int shell = 0; shell < RainbowGeometry.VERTICES.length; shell++) {
					int color = RainbowGeometry.color(flags, shell);
					float[] v = RainbowGeometry.VERTICES[shell];
					// Each shell is a flat array of x, y, z triples. Under the QUADS topology,
					// every four emitted vertices form one quad, so twelve floats make a single
					// quad.
					for (int i = 0; i < v.length; i += 3)
						Vertices.emit(buffer, pose, v[i], v[i + 1], v[i + 2], color, 0, 0, LightTexture.FULL_BRIGHT, 0, 1, 0);
				}
			});
			poses.popPose();
		}
		// Runs in both paths, so the base entity rendering is kept even when Flywheel draws the
		// shells.
		super.submit(state, poses, collector, camera);
	}

	public static final class State extends EntityRenderState {
		boolean retained;
		float yaw;
		float pitch;
		int flags;
	}
}
