package com.cytavo.client.render;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

public final class PWRWreckPose {
	private PWRWreckPose() {}

	/**
	 * The centre translation is never undone, so model coordinates are taken relative to the block
	 * centre. UP gets no rotation, so the mesh as authored is the UP pose.
	 */
	public static Matrix4f apply(Matrix4f pose, Direction facing) {
		// Rotate the model about the block centre so that it points toward the given facing.
		pose.translate(0.5F, 0.5F, 0.5F);
		if (facing == Direction.DOWN) {
			pose.rotateX((float)Math.toRadians(-180));
		} else if (facing.getStepY() == 0) {
			int angle = switch (facing) {
				case SOUTH -> 0;
				case WEST -> 90;
				case NORTH -> 180;
				case EAST -> 270;
				default -> throw new IllegalArgumentException("Horizontal wreck facing " + facing);
			};
			// SOUTH gives angle 0, so a 180° turn about Y, then −90° about X tips the model onto
			// its side.
			pose.rotateY((float)Math.toRadians(180 - angle)).rotateX((float)Math.toRadians(-90));
		}
		return pose;
	}
}
