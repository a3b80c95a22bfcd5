/*
 * Computes rack transforms shared by the rack renderers: a yaw per horizontal facing, a
 * block-space pose, a pose for each stored item slot, render-state filling and a culling box.
 * Every pose method resets and mutates the Matrix4f it is given and returns that same object.
 * Vertical facings are rejected with an exception.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.storage.RackBlockEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class RackPoses {
	private RackPoses() {}

	public static float yaw(Direction facing) {
		return switch (facing) {
			case NORTH -> 180.0F;
			case SOUTH -> 0.0F;
			case WEST -> 270.0F;
			case EAST -> 90.0F;
			default -> throw new IllegalArgumentException("Vertical rack facing");
		};
	}

	/**
	 * Rotates about the block centre, then steps half a block back along the rotated local z axis.
	 */
	public static Matrix4f world(Matrix4f pose, Direction facing) {
		return pose.identity()
			.translate(0.5F, 0.0F, 0.5F)
			.rotateY((float)Math.toRadians(yaw(facing)))
			.translate(0.0F, 0.0F, -0.5F);
	}

	public static Matrix4f stored(Matrix4f pose, Direction facing, int index) {
		// Slot index picks left/right (bit 0) and lower/upper shelf (index < 2).
		world(pose, facing)
			.translate((index & 1) == 0 ? -1.125F : 0.125F, index < 2 ? 0.375F : 1.75F, 0.375F);
		// Relies on world returning the same matrix; this then moves one block along local x and
		// turns 180 degrees, so slot 0 ends up at x -0.125 before the turn.
		return pose.translate(1.0F, 0.0F, 0.0F).rotateY((float)Math.PI);
	}

	public static void extract(MovingBlockRenderState output, RackBlockEntity rack, BlockState state, boolean retained) {
		// The cast assumes the rack lives in a client level.
		ClientLevel level = (ClientLevel)rack.getLevel();
		output.blockState = state;
		output.blockPos = rack.getBlockPos();
		output.randomSeedPos = rack.getBlockPos();
		output.biome = level.getBiome(rack.getBlockPos());
		output.cardinalLighting = level.cardinalLighting();
		// The retained path uses the empty light engine.
		output.lightEngine = retained ? LevelLightEngine.EMPTY : level.getLightEngine();
	}

	public static AABB bounds(RackBlockEntity rack) {
		// One block wider on each horizontal side, two blocks taller.
		return new AABB(rack.getBlockPos()).inflate(1.0, 0.0, 1.0).expandTowards(0.0, 2.0, 0.0);
	}
}
