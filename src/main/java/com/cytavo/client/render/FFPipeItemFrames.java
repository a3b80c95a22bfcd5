/*
 * Builds the pose matrix for each item display context of the pipe item: every context sets its
 * own offset, rotation in degrees and scale, left-hand contexts mirror the right-hand values, and
 * the shelf pose is derived afterwards from the fixed one. The returned map is an immutable copy.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class FFPipeItemFrames {
	private FFPipeItemFrames() {}
	public static Map<ItemDisplayContext,Matrix4f> local() {
		EnumMap<ItemDisplayContext,Matrix4f> poses = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext display : ItemDisplayContext.values()) {
			// Skipped here because the shelf pose is built below from the finished fixed pose.
			if (display == ItemDisplayContext.ON_SHELF) continue;
			float x = 0F;
			float y = 0F;
			float z = 0F;
			float rx = 0F;
			float ry = 0F;
			float rz = 0F;
			float scale = 1F;
			switch (display) {
				case GUI -> {
					rx = 30F;
					ry = -45F;
					scale = 0.625F;
				}
				case THIRD_PERSON_LEFT_HAND,THIRD_PERSON_RIGHT_HAND -> {
					y = 0.125F;
					rx = 70F;
					ry = -45F;
					scale = 0.375F;
				}
				case FIRST_PERSON_LEFT_HAND,FIRST_PERSON_RIGHT_HAND -> {
					ry = 45F;
					scale = 0.4F;
				}
				case HEAD -> ry = 90F;
				case GROUND -> {
					y = -0.25F;
					scale = 0.25F;
				}
				case FIXED -> {
					y = -0.035F;
					z = 1F/32F;
					ry = 90F;
					scale = 0.625F;
				}
				case NONE -> {}
				default -> throw new IllegalStateException("Unknown FF pipe item context "+display);
			}
			// Mirroring across X flips the offset and the Y and Z rotations, so the first-person
			// left hand ends up with ry = -45.
			if (display.leftHand()) {
				x = -x;
				ry = -ry;
				rz = -rz;
			}
			poses.put(display,new Matrix4f()
				.translation(0.5F,0.5F,0.5F)
				.translate(x,y,z)
				.rotate(new Quaternionf().rotationXYZ(
					(float)Math.toRadians(rx),
					(float)Math.toRadians(ry),
					(float)Math.toRadians(rz)
				))
				.scale(scale)
				.rotateY((float)Math.PI)
				.scale(1.25F));
		}
		// Undoes the half-block centring of the fixed pose; the shelf pose then recentres it,
		// turns it half a turn about Y and doubles its size.
		Matrix4f fixed = new Matrix4f().translation(-0.5F,-0.5F,-0.5F).mul(poses.get(ItemDisplayContext.FIXED));
		poses.put(ItemDisplayContext.ON_SHELF,new Matrix4f()
			.translation(0.5F,0.5F,0.5F)
			.rotateY((float)Math.PI)
			.scale(2F)
			.mul(fixed));
		return Map.copyOf(poses);
	}
}
