package com.cytavo.client.render;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ElevatorPoses {
	/**
	 * 48/67 ≈ 0.716 blocks per logical row.
	 */
	public static final double BUFFER_SCALE = 48 / 67d;

	private ElevatorPoses() {}

	/**
	 * Only horizontal facings are accepted; up and down throw.
	 */
	public static float yaw(Direction facing) {
		return switch (facing) {
			case NORTH -> 180f;
			case SOUTH -> 0f;
			case WEST -> 270f;
			case EAST -> 90f;
			default -> throw new IllegalArgumentException("Vertical elevator facing " + facing);
		};
	}

	/**
	 * translation() resets the matrix first, so the incoming contents are discarded. The rotation
	 * happens about the block's centre column.
	 */
	public static Matrix4f block(Matrix4f pose, Direction facing) {
		return pose.translation(.5f, 0f, .5f).rotateY((float) Math.toRadians(yaw(facing)));
	}

	public static Matrix4f entity(Matrix4f pose, float yaw) {
		return pose.identity().rotateY((float) Math.toRadians(-yaw));
	}

	public static Matrix4f wall(Matrix4f pose, int side) {
		if (side < 0 || side > 3)
			throw new IllegalArgumentException("Elevator side " + side);
		return pose.identity().rotateY((float) Math.toRadians(side * 90));
	}

	/** Rope buffer length, shortened while an attached cabin sits low enough to press it. */
	public static float bufferLength(double blockY, double cabinY, boolean attached) {
		double logicalRows = attached
				? Math.max((blockY + 6d - (cabinY - .25d)) / BUFFER_SCALE, 0d)
				: 0d;
		return (float) Math.max(4d - logicalRows, -18d / 67d);
	}

	public static Matrix4f bufferMove(Matrix4f pose, float length) {
		return pose.identity().translate(0f, length - 4f, 0f);
	}

	public static Matrix4f bufferSpring(Matrix4f pose, float length) {
		// Scales about y = 3.625, which stays fixed. Length 4 gives scale 1 and length −0.375
		// gives scale 0.
		float scale = (length + 0.375f) / 4.375f;
		return pose.identity().translate(0f, 3.625f * (1f - scale), 0f).scale(1f, scale, 1f);
	}

	/**
	 * Stretches the shared rope prism so local Y follows the given difference,
	 * narrows X/Z to one pixel, and offsets the rope along Z by its index.
	 */
	public static Matrix4f cable(Matrix4f pose, Vector3f difference, float anchorY, int index) {
		// Index −2..2 shifts the rope 1/8 per step along Z, so index 2 sits at z = 0.25.
		if (index < -2 || index > 2)
			throw new IllegalArgumentException("Elevator rope index " + index);
		// Identity first, so only the entries set below differ. The Y column becomes the
		// difference vector.
		return pose.identity()
				.m10(difference.x).m11(difference.y).m12(difference.z)
				.m00(.0625f).m22(.0625f)
				.m31(anchorY)
				.m32(index * .125f);
	}

	/** Places a panel label at the given pixel position. */
	public static Matrix4f panelLabel(Matrix4f pose, int x, int y) {
		// The scale 0.0048076925 equals 1/208. Example: x = 12 gives an X offset of 0.
		return pose
				.identity()
				.translate((-11 + x - 1) / 16f, (y + 1) / 16f, -0.9355f)
				.scale(0.0048076925F);
	}

	/** Centres a label of the given width and flips it upright. */
	public static Matrix4f labelWidth(Matrix4f pose, int width) {
		// This mutates the given matrix, so callers pass a copy. A half turn about X flips Y and
		// Z. Width 13 gives no shift.
		return pose.translate(6.5f - width / 2f, 0f, 0f).rotateX((float) Math.PI);
	}
}
