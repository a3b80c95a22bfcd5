/*
 * Renders beam instances for a driver block entity. An emitter gets 23 instances: 21 noisy
 * segments (7 segments × 3 layers) plus 2 straight beams. Anything else gets 2 stabilizer
 * instances. Straight and stabilizer poses are written once in the constructor. Noisy emitter
 * segments are rewritten at most once per game tick from seeded noise. A three-state visibility
 * code limits setVisible calls to the frames where the state changes.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blocks.machine.ams.AMSBlock;
import com.cytavo.client.render.AMSDriverRenderer;
import com.cytavo.client.render.AMSMeshes;
import com.cytavo.client.render.AMSPoses;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class AMSDriverVisual extends AbstractBoundedBlockEntityVisual<AMSDriverBlockEntity> implements CulledDynamicVisual {
	private final TransformedInstance[] beams;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	/**
	 * Passed to AMSPoses.noise together with a seed built from block position and tick, which
	 * fills points.
	 */
	private final Random random = new Random(0L);
	/**
	 * Noise buffer shared by all seven segments of one tick; AMSPoses.emitter reads it for each
	 * segment.
	 */
	private final double[] points = new double[14];
	/**
	 * Sentinels so the first working frame recomputes noise and the first writeFrame applies
	 * visibility.
	 */
	private long tick = Long.MIN_VALUE;
	private int visibility = -1;

	public AMSDriverVisual(VisualizationContext context, AMSDriverBlockEntity driver, float partial) {
		super(context, driver, partial);
		beams = new TransformedInstance[driver.emitter ? 23 : 2];
		for (int index = 0; index < beams.length; ++index) {
			// Indices 21 and 22 use the straight emitter mesh; indices 0 to 20 use the noisy
			// segment mesh.
			Model model = driver.emitter ? AMSMeshes.emitter(index >= 21) : AMSMeshes.stabilizer();
			beams[index] = (TransformedInstance)(Object)instancerProvider().instancer(InstanceTypes.TRANSFORMED, model).createInstance();
			beams[index].setVisible(false);
		}
		if (driver.emitter) {
			// Layers 1 and 2 fill indices 21 and 22 with the size argument set to 0.04 and 0.08.
			for (int layer = 1; layer <= 2; ++layer) {
				AMSPoses.emitterStraight(local, 0.04F * layer);
				write(20 + layer);
			}
		} else {
			// Stabilizer layers 0 and 1 use the block's facing with the size argument set to 0.12
			// and 0.24.
			for (int layer = 0; layer < 2; ++layer) {
				AMSPoses.stabilizer(local, (Direction) driver.getBlockState().getValue(AMSBlock.FACING), layer == 0 ? 0.12F : 0.24F);
				write(layer);
			}
		}
		writeFrame();
	}

	private void writeFrame() {
		// Beams render only when the driver is unlocked and linked to a base.
		boolean active = !blockEntity.locked && blockEntity.linkedBase() != null;
		boolean working = blockEntity.efficiency > 0;
		if (active && working && blockEntity.emitter) {
			long now = GameTime.ticks();
			// Several frames within one tick reuse the same transforms instead of regenerating
			// noise.
			if (tick != now) {
				tick = now;
				AMSPoses.noise(random, points, AMSPoses.frameSeed(blockEntity.getBlockPos().asLong(), now));
				for (int segment = 0; segment < 7; ++segment) {
					for (int layer = 1; layer <= 3; ++layer) {
						AMSPoses.emitter(local, segment, 0.04F * layer, points);
						// segment × 3 + layer − 1 maps segment 0 layer 1 to 0 and segment 6 layer
						// 3 to 20, covering indices 0 to 20.
						write(segment * 3 + layer - 1);
					}
				}
			}
		}
		// 0 means inactive, 1 means active but idle, and 2 means working.
		int next = !active ? 0 : working ? 2 : 1;
		if (visibility != next) {
			visibility = next;
			// Emitter: straight beams 21 and 22 show whenever active, noisy segments only while
			// working. Stabilizer: index 0 shows whenever active, index 1 only while working.
			for (int index = 0; index < beams.length; ++index)
				beams[index].setVisible(active && (blockEntity.emitter ? index >= 21 || working : index == 0 || working));
		}
	}

	private void write(int index) {
		// Uses whatever pose is in the shared local matrix, so callers must fill local before
		// calling.
		beams[index].setTransform(world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local)).light(0).setChanged();
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		writeFrame();
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return AMSDriverRenderer.bounds(blockEntity);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) {
	}

	@Override
	protected void _delete() {
		for (TransformedInstance instance : beams) instance.delete();
	}
}
