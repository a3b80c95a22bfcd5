/*
 * Submits each DFC beam as custom geometry. The pose first moves to the beam's pose and turns the
 * path's local +Y axis onto the beam direction. A DfcBeamPath whose length is that direction's
 * length then writes layered prisms. The public overload uses BeamRenderTypes.ADDITIVE.
 */
package com.cytavo.client.render;

import com.hbm.client.render.BeamRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Draws DFC beams as layered prisms, each oriented along its beam's direction. */
public final class DfcBeamDraw {

	private DfcBeamDraw() {
	}

	public static void submit(List<DfcComponentSnapshot.Beam> beams, PoseStack source,
			OrderedSubmitNodeCollector collector) {
		submit(beams, source, collector, BeamRenderTypes.ADDITIVE);
	}

	static void submit(List<DfcComponentSnapshot.Beam> beams, PoseStack source, OrderedSubmitNodeCollector collector,
			RenderType beamType) {
		for (DfcComponentSnapshot.Beam beam : beams) {
			source.pushPose();
			source.mulPose(beam.pose());
			double x = beam.direction().x;
			double y = beam.direction().y;
			double z = beam.direction().z;
			float yaw = (float)(Math.atan2(x, z) * 180 / Math.PI);
			float pitch = (float)(Math.atan2(y, (float)Math.sqrt(x * x + z * z)) * 180 / Math.PI);
			// The rotations act on the geometry from last to first: X by pitch - 90, then Y by
			// yaw, then a half turn. For direction (0, 0, 1), yaw 0 and pitch 0 give an X turn of
			// -90 that sends +Y to (0, 0, -1), and the half turn flips it to (0, 0, 1).
			source.rotate(Axis.YP.rotationDegrees(180));
			source.rotate(Axis.YP.rotationDegrees(yaw));
			source.rotate(Axis.XP.rotationDegrees(pitch - 90));
			// A new path per beam keeps each callback's points apart from the next beam's update.
			// update throws if the direction has zero length.
			DfcBeamPath path = new DfcBeamPath();
			path.update(beam.direction().length(), beam.segments(), beam.seed(), beam.radius(), beam.wave());
			collector.submitCustomGeometry(source, beamType,
					(pose, consumer) -> path.write(pose, consumer, beam.layers(), beam.thickness(), beam.outer(),
							beam.inner()));
			source.popPose();
		}
	}
}
