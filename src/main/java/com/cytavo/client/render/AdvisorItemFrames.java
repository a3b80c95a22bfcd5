/*
 * Builds a fixed transform for each display context of the advisor item. Every context starts from
 * the shared perspective frame, is re-centred and turned -90° about Y, then gets its grip.
 * Left-hand contexts take the right-hand grip first and then their own. ON_SHELF is derived from
 * the finished FIXED pose after the loop. The result is an immutable copy.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

public final class AdvisorItemFrames {
	private AdvisorItemFrames() {}

	public static Map<ItemDisplayContext, Matrix4f> local() {
		EnumMap<ItemDisplayContext, Matrix4f> result = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext context : ItemDisplayContext.values()) {
			// ON_SHELF is skipped here because it needs FIXED to exist first.
			if (context == ItemDisplayContext.ON_SHELF) continue;
			Matrix4f pose = CytavoItemFrames.perspectiveFrame(context)
					.translate(-.5f, 0f, .5f)
					.rotateY((float) Math.toRadians(-90d));
			if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) grip(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
			if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) grip(pose, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
			grip(pose, context);
			result.put(context, pose);
		}
		// Vertices take the FIXED pose first, then are rotated 180° about Y and doubled in size
		// around the block centre (.5, .5, .5).
		result.put(ItemDisplayContext.ON_SHELF,
				new Matrix4f().translation(.5f, .5f, .5f).rotateY(Mth.PI).scale(2f)
						.translate(-.5f, -.5f, -.5f).mul(result.get(ItemDisplayContext.FIXED)));
		return Map.copyOf(result);
	}

	private static void grip(Matrix4f pose, ItemDisplayContext context) {
		switch (context) {
			case FIRST_PERSON_RIGHT_HAND -> offset(pose, 1f, -.35f, .5f, -.05f, -10f, 0f, -30f);
			case FIRST_PERSON_LEFT_HAND -> offset(pose, 1f, 1.15f, 1.35f, .05f, 0f, -5f, 75f);
			case THIRD_PERSON_RIGHT_HAND -> offset(pose, .5f, 0f, .55f, -1.5f, 55f, -90f, 0f);
			case GUI -> offset(pose, 1.15f, .5f, 0f, -.275f, 0f, 0f, 0f);
			case GROUND -> offset(pose, .5f, .5f, .7f, -2.05f, 85f, 0f, 0f);
			case FIXED -> offset(pose, 1f, .5f, .45f, -.4f, -5f, 0f, 0f);
			// THIRD_PERSON_LEFT_HAND therefore ends up with only the right-hand grip.
			case NONE, THIRD_PERSON_LEFT_HAND -> {}
			// Every context not named above is shrunk to a quarter size.
			default -> pose.scale(.25f);
		}
	}

	/**
	 * Scales, then translates with x negated, then rotates in degrees about Y, X and Z. ry and rz
	 * are negated, but rx is not.
	 */
	private static void offset(Matrix4f pose, float scale, float x, float y, float z, float rx, float ry, float rz) {
		pose.scale(scale).translate(-x, y, z)
				.rotateY((float) Math.toRadians(-ry))
				.rotateX((float) Math.toRadians(rx))
				.rotateZ((float) Math.toRadians(-rz));
	}

	/**
	 * Turns the matrix 180° about Z around the pivot (0.6875, 0.0625). The passed matrix is
	 * changed and returned.
	 */
	public static Matrix4f cover(Matrix4f pose) {
		return pose.translate(.6875f, .0625f, 0f).rotateZ(Mth.PI).translate(-.6875f, -.0625f, 0f);
	}
}
