package com.cytavo.client.render;

import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.MeshPart;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.DepthTest;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.material.StandardMaterialShaders;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The DFC core's electrical discharge: three pairs of random walks traced outward from the centre, each
 * seeded from the clock so the shape holds for a while and then jumps to another one. Every segment is
 * drawn twice, once wide in cyan and once thin in white over it.
 *
 * Each segment stretches a unit line model to its length, so one model per width is shared by every
 * segment and only the transform changes.
 */
public final class DfcCoreSparks {

	/** One line model per width, built lazily and rebuilt on renderer reload. */
	private static final RendererReloadCache<Integer, Model> MODELS = new RendererReloadCache<>(
		width -> MeshPart.line(
			width,
			SimpleMaterial.builder()
				.texture(RenderTextures.WHITE)
				.mipmap(false)
				.shaders(StandardMaterialShaders.LINE)
				.cutout(CutoutShaders.ONE_TENTH)
				.light(LightShaders.NONE)
				.useLight(false).useOverlay(false).ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(false)
				.transparency(Transparency.OPAQUE)
				.writeMask(WriteMask.COLOR_DEPTH)
				.depthTest(DepthTest.LEQUAL)
				.build()
		));

	private final VisualizationContext context;
	/** Parallel lists: the wide pass and the thin pass per segment. */
	private final List<TransformedInstance> wide = new ArrayList<>();
	private final List<TransformedInstance> thin = new ArrayList<>();
	private final Random random = new Random();
	private final Matrix4f pose = new Matrix4f();
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f from = new Vector3f();
	private final Vector3f to = new Vector3f();
	/**
	 * Number of segments written during the current update, and the first index that is hidden
	 * afterwards.
	 */
	private int used;

	public DfcCoreSparks(VisualizationContext context) {
		this.context = context;
	}

	/**
	 * @param base      the part's pose, in block units about its centre.
	 * @param totalTime the clock in milliseconds. The walks are seeded with clock ÷ 100 and clock ÷ 50,
	 *                  so each shape holds for that long before jumping to another one.
	 * @param on        whether the discharge is shown at all.
	 */
	public void updateParts(Matrix4f base, long totalTime, boolean on) {
		// Segments fill the instance lists from index 0 on every update, so whatever the last
		// update used beyond this count is hidden below.
		used = 0;
		if (on) {
			for (int i = 0; i < 3; i++) {
				// Dividing the clock by 100 keeps a shape for 100 ms. The i × 10 000 offset gives
				// the three walks different seeds: at clock 12 345 they are 123, 10 123 and 20
				// 123.
				walk(base, (int) (totalTime / 100) + i * 10_000, 1.5f);
				// The longer walks reseed every 50 ms, twice as often as the short ones.
				walk(base, (int) (totalTime / 50) + i * 10_000, 3.0f);
			}
		}
		// Instances not used this time are hidden, not removed, so they can be reused later.
		for (int i = used; i < wide.size(); i++) {
			wide.get(i).setVisible(false);
			thin.get(i).setVisible(false);
		}
	}

	/** One walk from the centre along a random direction; the seed alone decides the shape. */
	private void walk(Matrix4f base, int seed, float stepLength) {
		// Reseeding makes the direction, the segment count and every step depend only on the seed.
		random.setSeed(seed);
		double x = random.nextDouble() - 0.5;
		double y = random.nextDouble() - 0.5;
		double z = random.nextDouble() - 0.5;
		double length = Math.sqrt(x * x + y * y + z * z);
		// A near-zero vector can't be normalised. The direction becomes zero, every segment then
		// has zero length, and line() hides it.
		if (length < 0.0001) x = y = z = 0;
		else {
			x /= length;
			y /= length;
			z /= length;
		}
		double startX = 0, startY = 0, startZ = 0;
		// The bound is redrawn on every check, so each pass uses up a random value between the
		// step draws. The count is at least 5 and at most 14.
		for (int segment = 0; segment < 5 + random.nextInt(10); segment++) {
			double lastX = startX, lastY = startY, lastZ = startZ;
			// Every segment follows the same direction; only the step length varies, within [0,
			// stepLength). A 3.0 walk reaches at most 14 × 3 = 42 units.
			float stepped = stepLength * random.nextFloat();
			startX += x * stepped;
			startY += y * stepped;
			startZ += z * stepped;
			line(base, lastX, lastY, lastZ, startX, startY, startZ);
		}
	}

	/** One segment: the unit line carried through {@code base} and stretched to span the walk step. */
	private void line(Matrix4f base, double x0, double y0, double z0, double x1, double y1, double z1) {
		// Both lists grow together, so index used always exists in each and they stay the same
		// length.
		while (wide.size() <= used) {
			wide.add(context.instancerProvider().instancer(InstanceTypes.TRANSFORMED, MODELS.get(5)).createInstance());
			thin.add(context.instancerProvider().instancer(InstanceTypes.TRANSFORMED, MODELS.get(2)).createInstance());
		}
		// Ends are carried into base space before measuring, so the length includes any scale in
		// base.
		base.transformPosition(from.set((float) x0, (float) y0, (float) z0));
		base.transformPosition(to.set((float) x1, (float) y1, (float) z1));
		float dx = to.x - from.x;
		float dy = to.y - from.y;
		float dz = to.z - from.z;
		float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length > 0) {
			// Rotate the unit line (along +Y) onto the segment's direction.
			rotation.rotationTo(0, 1, 0, dx / length, dy / length, dz / length);
			pose.translation(from).rotate(rotation).scale(length);
			wide.get(used).setVisible(true);
			thin.get(used).setVisible(true);
			wide.get(used).setTransform(pose).colorArgb(0xff00ffff).setChanged();
			thin.get(used).setTransform(pose).colorArgb(0xffffffff).setChanged();
		} else {
			// A zero-length segment has no well-defined orientation, so its lines are hidden, never drawn.
			wide.get(used).setVisible(false);
			thin.get(used).setVisible(false);
		}
		// Advances even for a hidden zero-length segment, keeping indices in step with the walk.
		used++;
	}

	/**
	 * Releases every instance. A later update starts again from empty lists and creates fresh
	 * instances.
	 */
	public void delete() {
		for (TransformedInstance instance : wide) instance.delete();
		for (TransformedInstance instance : thin) instance.delete();
		wide.clear();
		thin.clear();
	}
}
