package com.cytavo.items.tool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared aiming helpers for the cursed tools.
 */
public final class CursedItemAiming {
	private CursedItemAiming() {
	}

	/**
	 * The miss result for a ray that hit nothing: the point at the last whole
	 * step along the ray's major axis, facing that axis, with the block position
	 * rounded away from the origin.
	 */
	public static BlockHitResult lastAir(Vec3 from, Vec3 to) {
		Vec3 delta = to.subtract(from);
		double x = Math.abs(delta.x);
		double y = Math.abs(delta.y);
		double z = Math.abs(delta.z);
		double major;
		Direction forward;
		// Ties go to X, then Y.
		if (x >= y && x >= z) {
			major = x;
			forward = delta.x > 0 ? Direction.EAST : Direction.WEST;
		} else if (y >= x && y >= z) {
			major = y;
			forward = delta.y > 0 ? Direction.UP : Direction.DOWN;
		} else {
			major = z;
			forward = delta.z > 0 ? Direction.SOUTH : Direction.NORTH;
		}
		// A delta of (10.5, 2, 0) steps 10 along X, giving the point from + (10, 1.905, 0) and,
		// rounded outward, the block containing from + (10, 2, 0).
		double step = Math.floor(major);
		double pivotX = forward.getAxis() == Direction.Axis.X ? step * Math.signum(delta.x) : delta.x / major * step;
		double pivotY = forward.getAxis() == Direction.Axis.Y ? step * Math.signum(delta.y) : delta.y / major * step;
		double pivotZ = forward.getAxis() == Direction.Axis.Z ? step * Math.signum(delta.z) : delta.z / major * step;
		Vec3 intended = from.add(pivotX, pivotY, pivotZ);
		// signum keeps zero components at zero, and ceil on the magnitude rounds away from the
		// origin on either side.
		Vec3 snapped = from.add(Math.ceil(Math.abs(pivotX)) * Math.signum(delta.x),
				Math.ceil(Math.abs(pivotY)) * Math.signum(delta.y), Math.ceil(Math.abs(pivotZ)) * Math.signum(delta.z));
		return BlockHitResult.miss(intended, forward, BlockPos.containing(snapped));
	}
}
