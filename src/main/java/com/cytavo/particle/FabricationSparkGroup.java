/*
 * Gathers beam geometry from fabrication sparks and draws it. Each frame, extractRenderState
 * collects the beams of every spark that does not own its visual into one immutable list.
 * State.submit hands that list to DfcBeamDraw.
 */
package com.cytavo.particle;

import com.cytavo.client.particle.FabricationSpark;
import com.cytavo.client.render.DfcBeamDraw;
import com.cytavo.client.render.DfcComponentSnapshot;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public final class FabricationSparkGroup extends ParticleGroup<Particle> {
	public FabricationSparkGroup(ParticleEngine engine) {
		super(engine);
	}

	@Override
	public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float deltaTicks) {
		var beams = new ArrayList<DfcComponentSnapshot.Beam>();
		for (var raw : particles) {
			// Every particle in this group must be a FabricationSpark; any other type makes this
			// cast throw.
			var particle = (FabricationSpark)raw;
			// Beams are computed for the partial tick relative to the camera position. Sparks that
			// own their visual add nothing here.
			if (!particle.ownsVisual()) beams.addAll(particle.beams(deltaTicks, camera.position()));
		}
		return new State(List.copyOf(beams));
	}

	private record State(
			List<DfcComponentSnapshot.Beam> beams
	) implements ParticleGroupRenderState {
		@Override
		public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
			// A fresh PoseStack is used for each submit, so beams start from the identity pose.
			DfcBeamDraw.submit(beams, new PoseStack(), collector);
		}
	}
}
