/*
 * Draws an SPK beam as a pool of retained instanced quads, each one face of a square prism around
 * one path segment. update rebuilds the shared path, orients it along the direction on top of the
 * base matrix, and fills the pool in order. It creates instances only when the pool runs short and
 * hides any that are left over. Work is skipped when the beam is visible and the path, direction
 * and base are all unchanged. hide clears visible so the next update rebuilds, and delete releases
 * the pooled instances.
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
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.PosedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Retained additive SPK beam. The transformed prism quads are pooled and
 * updated only when the path, direction or base transform changes.
 */
public final class SPKBeamVisual {
	/**
	 * All beam instances share one unit-quad model, and the key is only ever "spk". The material
	 * is unlit, double-sided and additive, and writes colour but not depth, so overlapping quads
	 * add up without sorting.
	 */
	private static final RendererReloadCache<String, Model> MODELS = new RendererReloadCache<>(_ -> {
		float[] quad = {
				0,0,0,0,0,0,0,1,1,0,0,1,0,0,0,1,
				1,1,0,1,1,0,0,1,0,1,0,0,1,0,0,1
		};
		SimpleMaterial material = SimpleMaterial.builder()
				.texture(RenderTextures.WHITE)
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
		return MeshPart.create(PackedQuadMesh.of(quad, null, null), material).model();
	});

	private final VisualizationContext context;
	/**
	 * Pool of reused instances, filled in the same segment, layer and face order on every rebuild.
	 */
	private final List<PosedInstance> quads = new ArrayList<>();
	private final SPKBeamPath path = new SPKBeamPath();
	private final Matrix4f oriented = new Matrix4f();
	private final Matrix4f shape = new Matrix4f();
	private final Matrix4f pose = new Matrix4f();
	/**
	 * Holds a copy of the last base matrix, so a moved beam is detected by comparison.
	 */
	private final Matrix4f previousBase = new Matrix4f();
	/**
	 * Never written, so every quad gets this identity matrix as its normal matrix.
	 */
	private final Matrix3f normal = new Matrix3f();
	private final Vector3f axis = new Vector3f();
	private final Vector3f extent = new Vector3f();
	private final Vector3f cross = new Vector3f();

	private Direction previousDirection;
	private boolean visible;

	public SPKBeamVisual(VisualizationContext context) {
		this.context = context;
	}

	public void update(Matrix4fc base,Direction direction,double length,int segments,int seed) {
		update(base, direction, length, segments, seed, true);
	}

	public void update(Matrix4fc base,Direction direction,double length,int segments,int seed,boolean improved) {
		boolean changed = path.update(length, segments, seed, improved);
		// path.update runs before this check so its cache stays current even when the rebuild is
		// skipped.
		if (visible && !changed && previousDirection == direction && previousBase.equals(base))
			return;
		previousDirection = direction;
		previousBase.set(base);
		visible = true;

		// yaw and pitch turn the path's +Y axis onto direction. For UP, yaw is atan2(0,0)=0 and
		// pitch is pi/2, so the X rotation is 0 and the beam stays vertical.
		float yaw = (float)Math.atan2(direction.getStepX(),direction.getStepZ());
		float pitch = (float)Math.atan2(direction.getStepY(),Math.sqrt(
				direction.getStepX() * direction.getStepX()
						+ direction.getStepZ() * direction.getStepZ()
		));
		oriented.set(base).rotateY((float)Math.PI).rotateY(yaw).rotateX(pitch - (float)(Math.PI / 2));

		// Each segment gives 2 layers of 4 faces, so 8 quads. A path of 5 points fills indexes 0
		// to 31.
		int index = 0;
		for (int segment = 1; segment < path.count; ++segment) {
			for (int layer = 1; layer <= 2; ++layer) {
				// Layer 2 is twice as wide as layer 1 (0.041625 against 0.0208125) and has its own
				// colour.
				float radius = layer * 0.0208125F;
				int color = layer == 1 ? 0xFF9A9A9A : 0xFF64001E;
				float x0 = (float)path.x[segment - 1], y0 = (float)path.y[segment - 1], z0 = (float)path.z[segment - 1];
				float x1 = (float)path.x[segment], y1 = (float)path.y[segment], z1 = (float)path.z[segment];
				// Each call passes the origin corner, the next corner across the section and the
				// corner at the next point. The four calls are the +x, -x, +z and -z faces.
				index = quad(index,color,x0+radius,y0,z0+radius,x0+radius,y0,z0-radius,x1+radius,y1,z1+radius);
				index = quad(index,color,x0-radius,y0,z0+radius,x0-radius,y0,z0-radius,x1-radius,y1,z1+radius);
				index = quad(index,color,x0+radius,y0,z0+radius,x0-radius,y0,z0+radius,x1+radius,y1,z1+radius);
				index = quad(index,color,x0+radius,y0,z0-radius,x0-radius,y0,z0-radius,x1+radius,y1,z1-radius);
			}
		}
		// Hides pool entries past the last filled index. For example, if the path shrinks from 5
		// to 3 points, quads 16 to 31 are hidden but kept for reuse.
		for (; index < quads.size(); ++index)
			quads.get(index).setVisible(false);
	}

	/**
	 * Takes or creates the instance at index and maps the unit quad onto the parallelogram with
	 * corner o and edges u-o and v-o. It returns index+1 so the caller can chain the calls.
	 */
	private int quad(int index,int color,float ox,float oy,float oz,float ux,float uy,float uz,float vx,float vy,float vz) {
		PosedInstance instance;
		// Indexes are filled in order, so reaching size means the pool must grow by exactly one.
		if (index == quads.size()) {
			instance = context.instancerProvider().instancer(InstanceTypes.POSED, MODELS.get("spk")).createInstance();
			quads.add(instance);
		} else
			instance = quads.get(index);
		axis.set(ux - ox, uy - oy, uz - oz);
		extent.set(vx - ox, vy - oy, vz - oz);
		// Column 0 maps unit x to axis and column 1 maps unit y to extent. The unit normal in
		// column 2 sets the face orientation, and its sign comes from the axis-then-extent order.
		cross.set(axis).cross(extent).normalize();
		// maps the unit quad onto the parallelogram spanned by axis and extent at the origin point
		shape.identity()
				.m00(axis.x).m01(axis.y).m02(axis.z)
				.m10(extent.x).m11(extent.y).m12(extent.z)
				.m20(cross.x).m21(cross.y).m22(cross.z)
				.m30(ox).m31(oy).m32(oz);
		// Each quad's transform combines the oriented beam frame with its own shape, so a change
		// of base or direction needs every quad rewritten.
		pose.set(oriented).mul(shape);
		instance.setVisible(true);
		instance.setTransform(pose, normal).colorArgb(color).light(0).setChanged();
		return index + 1;
	}

	/**
	 * Clearing visible makes the next update rebuild and show the quads again, even with the same
	 * inputs.
	 */
	public void hide() {
		visible = false;
		for (PosedInstance instance : quads)
			instance.setVisible(false);
	}

	/**
	 * After clear, a later update creates fresh instances through quad().
	 */
	public void delete() {
		for (PosedInstance instance : quads)
			instance.delete();
		quads.clear();
	}
}
