/*
 * Builds the render state for DFC mesh particles and then draws it. Each frame, extractRenderState
 * turns every particle that does not own its visual into either an orb pose or shock beams. These
 * are stored in immutable lists. State.submit then draws orbs as tinted spheres or white flares,
 * and beams through DfcBeamDraw.
 */
package com.cytavo.particle;

import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.particle.DfcMeshParticle;
import com.cytavo.client.render.DfcBeamDraw;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.DfcComponentSnapshot;
import com.cytavo.client.render.DfcCoreGeometry;
import com.cytavo.client.render.DfcCoreMeshes;
import com.cytavo.client.render.DfcCoreSnapshot;
import com.cytavo.client.render.DfcRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.util.ARGB;

import org.joml.Matrix4f;

public final class DfcMeshParticleGroup extends ParticleGroup<Particle> {
	public DfcMeshParticleGroup(ParticleEngine engine) {
		super(engine);
	}

	@Override
	public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float deltaTicks) {
		var orbs = new ArrayList<Orb>();
		var beams = new ArrayList<DfcComponentSnapshot.Beam>();
		for (var raw : particles) {
			// Every particle in this group must be a DfcMeshParticle; any other type makes this
			// cast throw.
			var particle = (DfcMeshParticle)raw;
			// Particles that own their visual are left out of this group's drawing.
			if (particle.ownsVisual())
				continue;
			// A shock particle never produces an orb; it adds beams only while shockVisible is
			// true.
			if (particle.kind == DfcMeshParticle.Kind.SHOCK) {
				if (particle.shockVisible()) {
					DfcClientEffects.shockBeams(beams, particle.points, camera.position());
				}
				continue;
			}
			// The pose is computed for the partial tick relative to the camera. Only the FLASH
			// kind sets the flash flag.
			orbs.add(new Orb(particle.pose(deltaTicks, camera.position()), particle.tint(), particle.kind == DfcMeshParticle.Kind.FLASH, particle.opacity()));
		}
		// Copying into immutable lists detaches the render state from the working lists built
		// during extraction.
		return new State(List.copyOf(orbs), List.copyOf(beams));
	}

	/**
	 * Holds one sphere or flare ready to draw: its pose matrix, ARGB tint, the flash flag and the
	 * opacity.
	 */
	private record Orb(Matrix4f pose, int color, boolean flash, float alpha) {}

	private record State(
			List<Orb> orbs,
			List<DfcComponentSnapshot.Beam> beams
	) implements ParticleGroupRenderState {
		@Override
		public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
			var stack = new PoseStack();
			// The sphere_ruv mesh is looked up and cast to HFRWavefrontObject once per submit,
			// then shared by all non-flash orbs.
			var sphere = (HFRWavefrontObject)DfcCoreMeshes.MESHES.get("sphere_ruv");
			for (var orb : orbs) {
				stack.pushPose();
				stack.mulPose(orb.pose());
				// Flash orbs ignore their tint and alpha and draw a plain white additive flare.
				if (orb.flash()) {
					collector.submitCustomGeometry(stack, DfcRenderTypes.coreAdditiveCull(DfcCoreMeshes.WHITE),
							(pose, buffer) -> DfcCoreGeometry.flare(pose, buffer, 0xFFFFFFFF));
				} else {
					// The orb colour is split into red, green and blue floats, and the orb's alpha
					// is used for transparency.
					collector.submitCustomGeometry(stack, DfcRenderTypes.coreTint(DfcCoreSnapshot.Material.ADDITIVE,
									DfcCoreMeshes.WHITE, ARGB.redFloat(orb.color()), ARGB.greenFloat(orb.color()),
									ARGB.blueFloat(orb.color()), orb.alpha()),
							// full-bright light
							(pose, buffer) -> sphere.render(pose, buffer, LightTexture.FULL_BRIGHT,
									-1));
				}
				// Popping after each orb keeps poses from stacking up, so the beams below are
				// drawn with the stack back at its starting pose.
				stack.popPose();
			}
			DfcBeamDraw.submit(beams, stack, collector);
		}
	}
}
