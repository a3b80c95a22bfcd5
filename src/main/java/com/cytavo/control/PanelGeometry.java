/*
 * Computes the matrices and boxes that place a control panel inside its block for each attach face
 * and horizontal facing. instruments maps instrument-local coordinates into block space, lifted by
 * the panel height, tilted by its angle and scaled to a tenth. casing orients the housing without
 * height or angle, and bounds runs the slope's corners through it. selected inverts the
 * instruments matrix so a world ray can be tested against control boxes in local space.
 */
package com.cytavo.control;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.jspecify.annotations.Nullable;

/// Shared panel transforms: casing and instruments use separate matrices, and picking is transformed into the
/// instrument-local space.
public final class PanelGeometry {
	private PanelGeometry() {}

	public static Matrix4d instruments(ControlPanel panel, BlockState state) {
		// Floor panels are raised by the height. Ceiling panels are lowered from the top and
		// flipped with rotateX(π). Wall panels are turned onto their side and then shifted by
		// height - 0.5. Each branch tilts by the panel angle.
		Matrix4d transform = new Matrix4d();
		AttachFace face = state.getValue(BlockStateProperties.ATTACH_FACE);
		if (face == AttachFace.FLOOR) {
			transform.translate(.5, panel.height(), .5);
			rotateFacing(transform, state);
			transform.rotateZ(-panel.angle()).rotateY(Math.PI / 2);
		} else if (face == AttachFace.CEILING) {
			transform.translate(.5, 1 - panel.height(), .5);
			rotateFacing(transform, state);
			transform.rotateX(Math.PI).rotateZ(-panel.angle()).rotateY(Math.PI / 2);
		} else {
			transform.translate(.5, 0, .5);
			rotateFacing(transform, state);
			transform.rotateX(-Math.PI / 2).rotateZ(-Math.PI / 2);
			transform.translate(0, panel.height() - .5, .5).rotateY(-Math.PI).rotateX(panel.angle());
		}
		// After scale(.1), one local unit is a tenth of a block, so the trailing translate moves
		// 0.05 block along x and z.
		return transform.scale(.1).translate(.5, 0, .5);
	}

	private static void rotateFacing(Matrix4d transform, BlockState state) {
		// EAST is 0, NORTH π/2, WEST π and SOUTH 3π/2. Vertical facings throw.
		transform.rotateY(switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
			case WEST -> Math.PI;
			case NORTH -> Math.PI / 2;
			case SOUTH -> 3 * Math.PI / 2;
			case EAST -> 0;
			default -> throw new IllegalArgumentException("Vertical panel facing");
		});
	}

	public static Matrix4d casing(BlockState state) {
		Matrix4d transform = new Matrix4d().translate(.5, 0, .5).rotateZ(-Math.PI / 2);
		// Rotates about X with the negated facing angles, because the frame was first turned about
		// Z.
		transform.rotateX(switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
			case WEST -> -Math.PI;
			case NORTH -> -Math.PI / 2;
			case SOUTH -> -3 * Math.PI / 2;
			case EAST -> 0;
			default -> throw new IllegalArgumentException("Vertical panel facing");
		});
		AttachFace face = state.getValue(BlockStateProperties.ATTACH_FACE);
		if (face == AttachFace.CEILING)
			transform.rotateX(-Math.PI).rotateZ(-Math.PI / 2).translate(0, -1, 0);
		else if (face == AttachFace.FLOOR)
			transform.rotateZ(Math.PI / 2);
		else transform.translate(-.5, -.5, 0);
		return transform.translate(-.5, 0, -.5);
	}

	public static AABB bounds(ControlPanel panel, BlockState state) {
		Matrix4d matrix = casing(state);
		// x spans aOffset to 1 - cOffset and z spans bOffset to 1 - dOffset. The top height at
		// each x end comes from the slope.
		double x0 = panel.aOffset(), x1 = 1 - panel.cOffset(), z0 = panel.bOffset(), z1 = 1 - panel.dOffset();
		double y0 = ControlPanel.getSlopeHeightFromZ((float)x0, panel.height(), -panel.angle());
		double y1 = ControlPanel.getSlopeHeightFromZ((float)x1, panel.height(), -panel.angle());
		double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
		double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
		for (int m = 0; m < 8; m++) {
			// Bit 0 picks the x end, bit 1 floor or slope top, and bit 2 the z side. For example,
			// m = 3 gives (x1, y1, z0): the top at the far x end.
			boolean high = (m & 1) != 0;
			double y = (m & 2) == 0 ? 0 : high ? y1 : y0;
			Vector3d point = matrix.transformPosition(new Vector3d(high ? x1 : x0, y, (m & 4) == 0 ? z0 : z1));
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			minZ = Math.min(minZ, point.z);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
			maxZ = Math.max(maxZ, point.z);
		}
		return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/// Transforms the corners of a box and returns the axis-aligned bounds of the result.
	public static AABB instrumentBounds(AABB bounds, Matrix4d matrix) {
		double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
		double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
		for (int m = 0; m < 8; m++) {
			Vector3d point = matrix.transformPosition(new Vector3d(
				(m & 1) == 0 ? bounds.minX : bounds.maxX,
				(m & 2) == 0 ? bounds.minY : bounds.maxY,
				(m & 4) == 0 ? bounds.minZ : bounds.maxZ));
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			minZ = Math.min(minZ, point.z);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
			maxZ = Math.max(maxZ, point.z);
		}
		return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}

	public static @Nullable Control selected(ControlPanel panel, BlockState state, Vec3 origin, Vec3 direction, double distance) {
		BlockPos root = panel.parent.getControlPos();
		Matrix4d inverse = instruments(panel, state).invert();
		// The origin is made relative to the control block position before inversion. The
		// direction uses transformDirection, so no translation applies.
		Vector3d start = inverse.transformPosition(new Vector3d(origin.x - root.getX(), origin.y - root.getY(), origin.z - root.getZ()));
		// The inverse undoes the 0.1 scale, so a unit direction with distance 5 blocks becomes a
		// 50-unit segment in local space.
		Vector3d stop = inverse.transformDirection(new Vector3d(direction.x, direction.y, direction.z)).mul(distance);
		Vec3 begin = new Vec3(start.x, start.y, start.z), end = begin.add(stop.x, stop.y, stop.z);
		double nearest = Double.POSITIVE_INFINITY;
		Control result = null;
		// Keep the control whose clip point lies nearest to the ray start in instrument-local space.
		for (Control control : panel.controls) {
			AABB bounds = control.getBoundingBox();
			if (bounds == null)
				continue;
			var clipped = bounds.clip(begin, end);
			if (clipped.isPresent()) {
				// This is a squared distance, which keeps the same order as the true distance.
				// Controls with no box are skipped, and null is returned when nothing is hit.
				double exit = clipped.get().distanceToSqr(begin);
				if (exit < nearest) {
					nearest = exit;
					result = control;
				}
			}
		}
		return result;
	}
}
