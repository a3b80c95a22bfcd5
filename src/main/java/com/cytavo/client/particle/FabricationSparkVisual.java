/*
 * Mirrors the spark's beam list onto a pool of beam visuals. The constructor writes once, and
 * `beginFrame` rewrites every frame from `particle.beams`. The pool only grows: beams beyond the
 * current count are hidden, not removed, until `delete` releases every pooled visual.
 */
package com.cytavo.client.particle;

import com.cytavo.client.render.DfcBeamVisual;
import com.cytavo.client.render.DfcComponentSnapshot;

import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Flywheel visual for a FabricationSpark: keeps one beam visual per active beam and hides the spares. */
final class FabricationSparkVisual implements EffectVisual<FabricationSpark>, SimpleDynamicVisual {
	private final FabricationSpark particle;
	private final Vec3 origin;
	private final List<DfcBeamVisual> beams = new ArrayList<>(7);
	private final VisualizationContext context;

	FabricationSparkVisual(VisualizationContext context, FabricationSpark particle, float partialTick) {
		this.context = context;
		this.particle = particle;
		// Beams are asked for relative to this render origin, so their poses match this context's
		// coordinates.
		this.origin = Vec3.atLowerCornerOf(context.renderOrigin());
		write(partialTick);
	}

	// re-derived from the source every frame. This keeps the branch geometry pinned to its source.
	private void write(float partialTick) {
		// A dead particle yields an empty list, which leaves `used` at 0 and hides every pooled
		// beam below.
		List<DfcComponentSnapshot.Beam> target = particle.isAlive() ? particle.beams(partialTick, origin) : List.of();
		int used = 0;
		for (DfcComponentSnapshot.Beam beam : target) {
			// Grows the pool by one visual exactly when the current beam has no slot yet.
			if (used == beams.size()) beams.add(new DfcBeamVisual(context, 1));
			beams.get(used++).update(beam.pose(), beam.direction(), beam.wave(),
				beam.seed(), beam.segments(), beam.radius(), beam.thickness(),
				beam.outer(), beam.inner());
		}
		// Spare visuals are hidden and kept for reuse when later frames have more beams again.
		for (int i = used; i < beams.size(); i++) beams.get(i).hide();
	}

	@Override public void beginFrame(DynamicVisual.Context ctx) { write(ctx.partialTick()); }
	/**
	 * Empty because `beginFrame` already rewrites everything each frame.
	 */
	@Override public void update(float partialTick) {}

	@Override public void delete() {
		for (DfcBeamVisual beam : beams) beam.delete();
	}
}
