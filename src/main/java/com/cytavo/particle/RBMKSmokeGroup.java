/*
 * Turns RBMK smoke particles into camera-facing quads. extractRenderState packs six quads for each
 * eligible particle into flat arrays: centre and half size as floats, colour and light as ints.
 * The State record holds only those arrays and a quad count. State.submit later replays the
 * arrays, expanding each quad into four corners along the camera's left and up axes.
 */
package com.cytavo.particle;

import com.cytavo.client.particle.RBMKSmokeParticle;
import com.cytavo.client.render.RBMKSmokeRenderers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class RBMKSmokeGroup extends ParticleGroup<RBMKSmokeParticle> {
	public RBMKSmokeGroup(ParticleEngine engine) {
		super(engine);
	}

	@Override
	public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTickTime) {
		// Per quad: 4 floats (camera-relative x, y, z, half size) and 2 ints (color, light); 6 quads per particle.
		float[] geometry = new float[this.particles.size() * 24];
		// Both arrays are sized for every particle. Skipped particles leave unused slots at the
		// end, so reads are bounded by count, not by array length.
		int[] tint = new int[this.particles.size() * 12];
		int count = 0;
		Vec3 position = camera.position();
		for (RBMKSmokeParticle particle : this.particles) {
			// Particles that own their visual add no quads here.
			if (particle.ownsVisual()) continue;
			// Light is read once per particle and shared by its six quads.
			int light = particle.light(partialTickTime);
			for (int side = 0; side < 6; side++) {
				// Subtracting the camera position keeps the floats small, so they keep precision
				// far from the world origin. offset then shifts each side's quad away from the
				// interpolated centre.
				geometry[count * 4] = (float)(particle.interpX(partialTickTime) - position.x + particle.offset(side, 0));
				geometry[count * 4 + 1] = (float)(particle.interpY(partialTickTime) - position.y + particle.offset(side, 1));
				geometry[count * 4 + 2] = (float)(particle.interpZ(partialTickTime) - position.z + particle.offset(side, 2));
				geometry[count * 4 + 3] = particle.halfSize();
				tint[count * 2] = particle.color(side);
				tint[count * 2 + 1] = light;
				// count counts quads, not particles: three eligible particles give count 18.
				count++;
			}
		}
		return new State(count, geometry, tint);
	}

	private record State(int count, float[] geometry, int[] tint) implements ParticleGroupRenderState {
		@Override
		public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
			// An empty group submits no geometry at all.
			if (this.count == 0) return;
			// Every quad is built from these two world-space camera axes, so each one faces the
			// camera.
			Vector3f left = camera.orientation.transform(new Vector3f(-1.0f, 0.0f, 0.0f));
			Vector3f up = camera.orientation.transform(new Vector3f(0.0f, 1.0f, 0.0f));
			collector.submitCustomGeometry(new PoseStack(), RBMKSmokeRenderers.nativeType(), (pose, vertices) -> {
				for (int face = 0; face < this.count; face++) {
					float x = geometry[face * 4];
					float y = geometry[face * 4 + 1];
					float z = geometry[face * 4 + 2];
					float size = geometry[face * 4 + 3];
					int color = tint[face * 2];
					int light = tint[face * 2 + 1];
					// The corners go round the quad in order, with UVs (1,1), (1,0), (0,0), (0,1).
					corner(vertices, left, up, x, y, z, -size, -size, color, 1f, 1f, light);
					corner(vertices, left, up, x, y, z, -size, size, color, 1f, 0f, light);
					corner(vertices, left, up, x, y, z, size, size, color, 0f, 0f, light);
					corner(vertices, left, up, x, y, z, size, -size, color, 0f, 1f, light);
				}
			});
		}

		/**
		 * red and green are offsets along the left and up vectors, not colours. The normal is
		 * always +Y.
		 */
		private static void corner(VertexConsumer buffer, Vector3f left, Vector3f up, float x, float y, float z,
				float red, float green, int color, float u, float v, int light) {
			buffer.addVertex(x + left.x * red + up.x * green, y + left.y * red + up.y * green, z + left.z * red + up.z * green,
					color, u, v, OverlayTexture.NO_OVERLAY, light, 0f, 1f, 0f);
		}
	}
}
