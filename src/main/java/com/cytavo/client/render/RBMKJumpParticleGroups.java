/*
 * Registers two particle groups and turns their live particles into render snapshots each frame.
 * Jets captures a pose, frame and alpha for each drawable jet particle and later submits one
 * textured quad per jet. Bodies captures baked core and top geometry, plus the owner's block
 * entity render state when a renderer exists, positioned relative to the camera at the particle's
 * current height. Extraction reads the particles, camera and partial tick, while submission uses
 * only the captured records.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.render.util.Vertices;
import com.cytavo.client.RBMKJumpReplay;
import com.cytavo.client.particle.RBMKJumpBodyParticle;
import com.cytavo.client.particle.RBMKJumpJetParticle;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class RBMKJumpParticleGroups {
	private RBMKJumpParticleGroups() {}

	/**
	 * Hands each particle render type, together with the constructor of its group, to the
	 * registrar.
	 */
	public static void forEachGroup(BiConsumer<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> registrar) {
		registrar.accept(RBMKJumpJetParticle.GROUP, Jets::new);
		registrar.accept(RBMKJumpBodyParticle.GROUP, Bodies::new);
	}

	private record Jet(Matrix4f pose, int frame, float alpha) {}
	private static final class Jets extends ParticleGroup<RBMKJumpJetParticle> {
		Jets(ParticleEngine engine) { super(engine); }
		@Override
		public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partial) {
			var draws = new ArrayList<Jet>();
			// Dead jets and jets whose ownsVisual returns true are not collected here.
			for (var actor : particles)
				if (actor.isAlive() && !actor.ownsVisual())
					draws.add(new Jet(actor.pose(camera, camera.position()), actor.frame(), actor.alpha()));
			// copyOf freezes the snapshot, so the list the state keeps cannot change after
			// extraction.
			return new JetState(List.copyOf(draws));
		}
	}

	private record JetState(List<Jet> draws) implements ParticleGroupRenderState {
		@Override
		public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
			var poses = new PoseStack();
			for (var draw : draws) {
				poses.pushPose();
				poses.mulPose(draw.pose());
				collector.submitCustomGeometry(poses, RBMKJumpRenderTypes.jet(draw.alpha()), (pose, output) -> {
					// Each frame is a column 0.05 wide in u, giving 20 frames across the texture;
					// frame 3 samples u 0.15 to 0.20.
					float u = draw.frame() * 0.05F;
					float v = u + 0.05F;
					int light = LightTexture.FULL_BRIGHT;
					int overlay = OverlayTexture.NO_OVERLAY;
					// The quad spans x from -1 to 1 and y from 0 to 4 at z 0 in the jet's pose.
					// The larger u value sits at x = -1, so the frame is mirrored horizontally.
					// The quad is drawn full bright.
					Vertices.emit(output, pose, -1, 0, 0, -1, v, 1, overlay, light, 0, 1, 0);
					Vertices.emit(output, pose, -1, 4, 0, -1, v, 0, overlay, light, 0, 1, 0);
					Vertices.emit(output, pose, 1, 4, 0, -1, u, 0, overlay, light, 0, 1, 0);
					Vertices.emit(output, pose, 1, 0, 0, -1, u, 1, overlay, light, 0, 1, 0);
				});
				poses.popPose();
			}
		}
	}

	/**
	 * blocks marks bodies whose baked geometry is drawn here; renderer and state are null when the
	 * owner has no block entity renderer.
	 */
	private record Body(RBMKJumpBodyParticle.Geometry geometry, Matrix4f pose, int topOffset, int light, BlockEntityRenderer renderer, BlockEntityRenderState state, boolean blocks) {}
	private static final class Bodies extends ParticleGroup<RBMKJumpBodyParticle> {
		Bodies(ParticleEngine engine) { super(engine); }
		@Override
		public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partial) {
			var draws = new ArrayList<Body>();
			var minecraft = Minecraft.getInstance();
			for (var actor : particles) {
				if (!actor.isAlive()) continue;
				// A body that owns its visual is still drawn here through its block entity
				// renderer, but only when Flywheel has no visualizer for the owner's type and a
				// renderer exists.
				boolean blocks = !actor.ownsVisual();
				if (!blocks && VisualizerRegistry.getVisualizer(actor.owner.getType()) != null) continue;
				BlockEntityRenderer<RBMKBaseBlockEntity, BlockEntityRenderState> renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(actor.owner);
				if (!blocks && renderer == null) continue;
				BlockEntityRenderState state = null;
				if (renderer != null) {
					state = renderer.createRenderState();
					renderer.extractRenderState(actor.owner, state, partial, camera.position(), null);
					// States that implement RBMKJumpReplay are flagged before submission.
					if (state instanceof RBMKJumpReplay replay) replay.cursed$jumpReplay(true);
				}
				var position = actor.core;
				Vec3 cameraPos = camera.position();
				// The translation is relative to the camera and lifted by the particle's height;
				// with the core at y 64, the camera at y 70 and a height of 1.5, the resulting y
				// is -4.5.
				var pose = new Matrix4f().translation((float) (position.getX() - cameraPos.x), (float) (position.getY() - cameraPos.y + actor.height(partial)), (float) (position.getZ() - cameraPos.z));
				// topOffset is the block distance from core to top; light is sampled at the above
				// position and applied to both core and top.
				draws.add(new Body(actor.geometry(), pose, actor.top.getY() - position.getY(), LightCoordsUtil.getLightCoords(actor.level(), actor.above), renderer, state, blocks));
			}
			return new BodyState(List.copyOf(draws));
		}
	}

	private record BodyState(List<Body> draws) implements ParticleGroupRenderState {
		@Override
		public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
			var poses = new PoseStack();
			for (var draw : draws) {
				poses.pushPose();
				poses.mulPose(draw.pose());
				if (draw.blocks()) {
					collector.submitCustomGeometry(poses, RBMKJumpRenderTypes.BLOCKS, (pose, output) -> draw.geometry().core().render(pose, output, draw.light()));
					// The top geometry is translated inside its own push, so the block entity
					// renderer below still receives the unshifted core pose.
					poses.pushPose();
					poses.translate(0, draw.topOffset(), 0);
					collector.submitCustomGeometry(poses, RBMKJumpRenderTypes.BLOCKS, (pose, output) -> draw.geometry().top().render(pose, output, draw.light()));
					poses.popPose();
				}
				if (draw.renderer() != null) draw.renderer().submit(draw.state(), poses, collector, camera);
				poses.popPose();
			}
		}
	}
}
