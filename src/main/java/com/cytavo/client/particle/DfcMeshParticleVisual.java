/*
 * Flywheel effect visual for one DfcMeshParticle. SHOCK is drawn as a pool of beam visuals, FLASH
 * as one flare instance, and BLAST, EYE and NUKE as one additive sphere instance. The render
 * origin is captured at creation. beginFrame then recomputes every instance from the particle's
 * current state, and delete releases whatever was created.
 */
package com.cytavo.client.particle;

import com.cytavo.client.render.DfcBeamVisual;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.DfcComponentSnapshot;
import com.cytavo.client.render.DfcCoreEffectInstance;
import com.cytavo.client.render.DfcCoreMeshes;
import com.cytavo.client.render.DfcCoreSnapshot;
import com.cytavo.client.render.DfcFloatColorInstance;

import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class DfcMeshParticleVisual implements EffectVisual<DfcMeshParticle>, SimpleDynamicVisual {
	private final DfcMeshParticle particle;
	private final Vec3 origin;
	private final DfcFloatColorInstance sphere;
	private DfcCoreEffectInstance flare;
	private final List<DfcBeamVisual> beams = new ArrayList<>();

	DfcMeshParticleVisual(VisualizationContext context, DfcMeshParticle particle, float partial) {
		this.particle = particle;
		// particle.pose subtracts this origin, so instance matrices stay small and relative to it.
		origin = Vec3.atLowerCornerOf(context.renderOrigin());
		if (particle.kind == DfcMeshParticle.Kind.SHOCK) {
			sphere = null;
			// n shock points give n-1 beams, one per consecutive pair; 0 or 1 point gives none.
			for (int index = 1; index < particle.points.size(); index++)
				beams.add(new DfcBeamVisual(context,2));
		} else if (particle.kind == DfcMeshParticle.Kind.FLASH) {
			sphere = null;
			flare = (DfcCoreEffectInstance)context.instancerProvider()
				.instancer(DfcCoreEffectInstance.FLARE,DfcCoreMeshes.flare())
				.createInstance();
		} else {
			// The sphere kinds share the sphere_ruv model with additive blending.
			var draw = new DfcCoreSnapshot.Draw("sphere_ruv",null,new Matrix4f(),-1, DfcCoreSnapshot.Material.ADDITIVE);
			sphere = (DfcFloatColorInstance)context.instancerProvider()
				.instancer(DfcFloatColorInstance.TYPE, DfcCoreMeshes.model(draw))
				.createInstance();
		}
		// Setting the pose now makes the instance correct before the first beginFrame.
		updatePose(partial);
	}

	/**
	 * The branch is chosen by which instance exists. A dead particle's instances are hidden rather
	 * than freed; freeing happens only in delete.
	 */
	private void updatePose(float partial) {
		if (flare != null) {
			flare.setVisible(particle.isAlive());
			if (particle.isAlive())
				flare.updatePose(particle.pose(partial,origin),-1,0,0,0, 0);
		} else if (sphere != null) {
			sphere.setVisible(particle.isAlive());
			if (particle.isAlive())
				sphere.updatePose(particle.pose(partial,origin), ARGB.redFloat(particle.color),ARGB.greenFloat(particle.color),ARGB.blueFloat(particle.color),particle.opacity());
		} else {
			// Beam slots are filled in order from the list that shockBeams builds, and leftover
			// slots are hidden. When the particle is dead or the flicker roll fails, the list is
			// empty, so every beam is hidden.
			ArrayList<DfcComponentSnapshot.Beam> beams = new ArrayList<>();
			if (particle.isAlive() && particle.shockVisible())
				DfcClientEffects.shockBeams(beams,particle.points,origin);
			int slot = 0;
			for (var beam : beams)
				this.beams.get(slot++).update(beam.pose(),beam.direction(),beam.wave(),beam.seed(),beam.segments(),beam.radius(),beam.thickness(),beam.outer(),beam.inner());
			for (int index = slot; index < this.beams.size(); index++)
				this.beams.get(index).hide();
		}
	}

	@Override
	public void beginFrame(DynamicVisual.Context context) {
		updatePose(context.partialTick());
	}

	@Override
	public void update(float pt) {

	}

	@Override
	public void delete() {
		if (sphere != null) sphere.delete();
		if (flare != null) flare.delete();
		for (var beam : beams)
			beam.delete();
		beams.clear();
	}
}
