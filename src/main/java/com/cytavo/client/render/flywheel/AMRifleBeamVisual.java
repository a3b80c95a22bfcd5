/*
 * Renders a projectile entity as a flywheel beam that fades and narrows over its lifetime. The
 * beam instance is built once, anchored at the entity's block position. Every frame, write
 * recomputes the pose relative to that anchor and a faded colour from the entity's age, then
 * pushes both with the beam length. An entity whose bullet config is not the rifle bullet hides
 * the beam instead.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.BeamVisual;
import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.hbm.render.util.BeamPronter;
import com.cytavo.client.render.AMRifleClient;
import com.cytavo.entity.projectile.AMRifleBeam;
import com.cytavo.items.CursedItems;

import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public final class AMRifleBeamVisual extends HbmDynamicEntityVisual<AMRifleBeam> {
	private final BeamVisual beam;
	/**
	 * Fixed at construction; the pose translates by the entity's offset from this block, so the
	 * beam follows the entity without being rebuilt.
	 */
	private final BlockPos anchor;

	public AMRifleBeamVisual(VisualizationContext context, AMRifleBeam entity, float partial) {
		super(context, entity, partial);
		anchor = entity.blockPosition();
		beam = new BeamVisual(context, entity.level(), anchor, false, 4, 1, true);
		write(partial);
	}

	@Override
	public boolean isVisible(FrustumIntersection frustum) {
		// Frustum culling is skipped, so the beam is written even when the entity's own position
		// is off screen.
		return true;
	}

	@Override
	protected void frame(DynamicVisual.Context context) {
		write(context.partialTick());
	}

	private void write(float partial) {
		if (entity.getBulletConfig() != CursedItems.AM_RIFLE_BULLET) {
			beam.hide();
			return;
		}
		// Age is 1 at tick 2 and falls linearly to 0 at expires + 2 ticks, clamped to 0..1; with
		// expires 10, tick 7 and partial 0 it gives 1 - 5/10 = 0.5.
		double age = Mth.clamp(1 - (entity.tickCount - 2.0 + partial) / CursedItems.AM_RIFLE_BULLET.expires, 0, 1);
		int source = AMRifleClient.color(entity.renderHue());
		// Each channel is scaled by age, so a channel of 200 at age 0.5 becomes 100, fading the
		// beam toward black.
		int red = (int) (((source >> 16) & 255) * age);
		int green = (int) (((source >> 8) & 255) * age);
		int blue = (int) ((source & 255) * age);
		int color = (red << 16) | (green << 8) | blue;
		// Translate to the entity's offset, apply yaw, then pitch minus 90 degrees, and scale only
		// X and Z from 1 at age 1 down to 0.5 at age 0, leaving length untouched.
		Matrix4f pose = new Matrix4f()
			.translation((float) (entity.getX() - anchor.getX()), (float) (entity.getY() - anchor.getY()), (float) (entity.getZ() - anchor.getZ()))
			.rotateY((float) Math.toRadians(180 - entity.getExactYaw()))
			.rotateX((float) Math.toRadians(-entity.getExactPitch() - 90))
			.scale((float) (age / 2 + 0.5), 1, (float) (age / 2 + 0.5));
		double length = entity.getBeamLength();
		// The segment count is length / 2 + 1, so a length of 10 gives 6. The tickCount / 3
		// argument changes only every third tick.
		beam.update(pose, 0, length, 0, BeamPronter.EnumWaveType.RANDOM, entity.tickCount / 3, (int) (length / 2 + 1), 0, 0.025F, color, color);
	}

	@Override
	protected void _delete() {
		beam.delete();
	}

}
