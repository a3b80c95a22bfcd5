/*
 * Maths helpers shared by the duct equipment renderers: block-state orientation and a colour
 * channel scale. local centres the pose in the block before rotating it.
 */
package com.cytavo.client.render;

import com.cytavo.blocks.network.DuctEquipmentBlock;

import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public final class DuctEquipmentPoses {
	private DuctEquipmentPoses() {
	}
	public static Matrix4f rotation(Matrix4f pose,BlockState state) {
		// Yaw is 180 − 90 × the horizontal index, so index 1 gives 90°.
		pose.rotateY((float)Math.toRadians(180-state.getValue(DuctEquipmentBlock.FACING).get2DDataValue()*90));
		pose.rotateX((float)Math.toRadians(-90*state.getValue(DuctEquipmentBlock.FACE).source));
		if (state.getValue(DuctEquipmentBlock.VERTICAL)) pose.rotateZ((float)Math.toRadians(-90));
		return pose;
	}
	public static Matrix4f local(Matrix4f pose,BlockState state) {
		return rotation(pose.translate(.5f,.5f,.5f),state);
	}
	public static float channel(int value) {
		// Maps 0–255 onto 0–0.9411765, so 255 gives 0.9411765 and 128 gives about 0.472.
		return value / 255f * .9411765f;
	}
}
