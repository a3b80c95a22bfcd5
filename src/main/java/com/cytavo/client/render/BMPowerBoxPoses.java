/*
 * Works out the power-box lever's yaw from its facing and its animated swing angle. It also builds
 * the lever transform as a matrix.
 */
package com.cytavo.client.render;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blocks.machine.BMPowerBoxBlock;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class BMPowerBoxPoses {
	private BMPowerBoxPoses() {}

	/**
	 * Only horizontal facings are mapped; UP and DOWN throw.
	 */
	static float yaw(Direction facing) {
		return switch (facing) {
			case NORTH -> 90f;
			case SOUTH -> 270f;
			case WEST -> 180f;
			case EAST -> 0f;
			default -> throw new IllegalArgumentException("Vertical power-box facing");
		};
	}

	public static float angle(BMPowerBoxBlockEntity box) {
		// Progress rises by 0.1 per unit of now()/50 past ticksPlaced and is clamped to 0..1. For
		// example, 5 units in gives 0.5.
		float progress = (float) Mth.clamp(0.1 * ((double) GameTime.now() / 50d - box.ticksPlaced), 0d, 1d);
		// With IS_ON the lever swings from 0° to 180°, otherwise from 180° to 0°; a progress of
		// 0.5 gives 90° either way.
		return (box.getBlockState().getValue(BMPowerBoxBlock.IS_ON) ? progress : 1f - progress) * 180f;
	}

	/**
	 * Resets result to identity and builds the same chain that BMPowerBoxRenderer.submit applies
	 * to its pose stack.
	 */
	public static Matrix4f lever(Matrix4f result, Direction facing, float angle) {
		return result.identity().translate(.5f, 0f, .5f)
				.rotateY(yaw(facing) * Mth.DEG_TO_RAD)
				.translate(-0.5f, 0f, 0f)
				.translate(0.077964f, 0.456887f, 0.104706f)
				.rotateZ(angle * Mth.DEG_TO_RAD)
				.translate(-0.077964f, -0.456887f, -0.104706f);
	}
}
