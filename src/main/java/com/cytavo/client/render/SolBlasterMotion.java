/*
 * Interpolation and matrix helpers for the renderer. body places the model at the block centre,
 * turned to its facing. door and handle then add rotations around fixed pivots, scaled by the 0–1
 * open ratio.
 */
package com.cytavo.client.render;

import com.hbm.util.Facing;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

public final class SolBlasterMotion {
	public static final float RED = (float)Math.pow(0.104514,0.5);
	public static final float GREEN = (float)Math.pow(0.11095499992370605,0.5);
	public static final float BLUE = (float)Math.pow(0.10807500034570694,0.5);

	private SolBlasterMotion() {}

	public static float ratio(int previous, int current, float partialTick) {
		// Lerps the frame counts and divides by 50. For example, 25 to 30 at partial 0.5 gives
		// 27.5 / 50 = 0.55.
		return (previous+(current-previous)*partialTick)/50F;
	}

	public static Matrix4f body(Matrix4f target, Direction direction) {
		return target.identity().translation(.5F,0F,.5F).rotateY((float)Math.toRadians(Facing.yaw(direction,180)));
	}

	public static Matrix4f door(Matrix4f target,float ratio) {
		return target.translate(-.625F,1.125F,1F).rotateY((float)Math.toRadians(-135F*ratio)).translate(.625F,-1.125F,-1F);
	}

	public static Matrix4f handle(Matrix4f target,float ratio) {
		// The handle turns around Z through height 1.688; at ratio 1 that is 1080°, three full
		// turns.
		return target.translate(0F,1.688F,0F).rotateZ((float)Math.toRadians(1080F*ratio)).translate(0F,-1.688F,0F);
	}
}
