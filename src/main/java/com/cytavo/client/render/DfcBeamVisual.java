/*
 * Draws a beam along a skeleton vector as a chain of instanced segments, each using a layered tube
 * mesh that is unlit and additively blended. update derives a pose from the skeleton's yaw and
 * pitch, lets DfcBeamPath compute the points, and writes one instance for each pair of
 * neighbouring points. Unneeded instances are hidden rather than deleted. Rewrites are skipped
 * while the path reports no change and every other input matches the last write.
 */
package com.cytavo.client.render;

import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class DfcBeamVisual {
	/**
	 * One model per layer count, built by model the first time that count is requested.
	 */
	private static final RendererReloadCache<Integer, Model> MODELS = new RendererReloadCache<>(DfcBeamVisual::model);
	private final VisualizationContext context;
	private final int layers;
	private final List<DfcBeamSegmentInstance> segments = new ArrayList<>();
	private final DfcBeamPath path = new DfcBeamPath();
	private final Matrix4f pose = new Matrix4f();
	private final Matrix4f previousBase = new Matrix4f();
	private Vec3 previousSkeleton = Vec3.ZERO;
	private int previousOuter;
	private int previousInner;
	private float previousThickness;
	private boolean written;

	public DfcBeamVisual(VisualizationContext context, int layers) {
		this.context = context;
		this.layers = layers;
	}

	private static Model model(int layers) {
		// Each layer adds 16 vertices of 8 floats, forming four vertical walls at x or z = ±layer,
		// spanning y from 0 to 1.
		float[] data = new float[layers * 16 * 8];
		int at = 0;
		int[] xs = {1, 1, 1, 1, -1, -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1};
		int[] ys = {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1};
		int[] zs = {1, -1, -1, 1, 1, -1, -1, 1, 1, 1, 1, 1, -1, -1, -1, -1};
		for (int layer = 1; layer <= layers; layer++) {
			for (int vertex = 0; vertex < 16; vertex++) {
				data[at++] = xs[vertex] * layer;
				data[at++] = ys[vertex];
				data[at++] = zs[vertex] * layer;
				// This value runs from 0 for the innermost layer to 1 for the outermost; three
				// layers give 0, 0.5 and 1. A single layer gets 1, which avoids dividing by zero.
				data[at++] = layers == 1 ? 1.0F : (float) (layer - 1) / (layers - 1);
				data[at++] = layers;
				data[at++] = 0.0F;
				data[at++] = 1.0F;
				data[at++] = 0.0F;
			}
		}
		SimpleMaterial material = SimpleMaterial.builder()
				.texture(RenderTextures.WHITE)
				.mipmap(false)
				.cutout(CutoutShaders.OFF)
				.light(LightShaders.NONE)
				.useLight(false)
				.useOverlay(false)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(false)
				.transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE)
				.writeMask(WriteMask.COLOR)
				.fog(EffectVisuals.FADE)
				.build();
		return MeshPart.create(PackedQuadMesh.of(data, null, null), material).model();
	}

	public void update(Matrix4fc base, Vec3 skeleton, DfcBeamPath.Wave wave, int seed, int count, float radius, float thickness, int outer, int inner) {
		// A zero count or a zero-length skeleton leaves nothing to draw.
		if (count <= 0 || skeleton.lengthSqr() == 0) {
			hide();
			return;
		}

		// The path is updated before the cache check so its change flag is part of the skip
		// decision.
		boolean changed = path.update(skeleton.length(), count, seed, radius, wave);
		if (written && !changed && previousBase.equals(base) && previousSkeleton.equals(skeleton) && previousOuter == outer
				&& previousInner == inner && previousThickness == thickness) {
			return;
		}

		written = true;
		previousBase.set(base);
		previousSkeleton = skeleton;
		previousOuter = outer;
		previousInner = inner;
		previousThickness = thickness;

		float yaw = (float) Math.atan2(skeleton.x, skeleton.z);
		float horizontal = (float) Math.sqrt(skeleton.x * skeleton.x + skeleton.z * skeleton.z);
		float pitch = (float) Math.atan2(skeleton.y, horizontal);
		// Turns local +Y, the mesh's height axis, onto the skeleton. For example, a skeleton along
		// +Z gives yaw 0 and pitch 0, and +Y ends up on +Z.
		pose.set(base).rotateY(3.1415927F + yaw).rotateX(pitch - 1.5707964F);

		// n path points give n - 1 segments.
		int used = path.count - 1;
		for (int i = 0; i < used; i++) {
			// Instances are created lazily and appended only when the index reaches the list's
			// end.
			if (i == segments.size()) {
				segments.add(context.instancerProvider().instancer(DfcBeamSegmentInstance.TYPE, MODELS.get(layers)).createInstance());
			}
			segments.get(i).update(pose, path.x[i], path.y[i], path.z[i], path.x[i + 1], path.y[i + 1], path.z[i + 1], thickness, outer, inner);
		}
		// Segments left over from a longer earlier path are hidden and kept for reuse.
		for (int i = used; i < segments.size(); i++) {
			segments.get(i).setVisible(false);
		}
	}

	public void hide() {
		// Clearing this forces the next update to rewrite the segments even if its inputs are
		// unchanged.
		written = false;
		for (DfcBeamSegmentInstance instance : segments) instance.setVisible(false);
	}

	public void delete() {
		for (DfcBeamSegmentInstance instance : segments) instance.delete();
		// Clearing the list makes a later update create new instances instead of reusing deleted
		// ones.
		segments.clear();
	}
}
