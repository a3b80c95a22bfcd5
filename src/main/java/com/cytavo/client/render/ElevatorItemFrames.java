/*
 * Builds the item display transforms for flat elevator parts, keyed by display context and tuned
 * per mounting surface. style() starts each context from a -90° Y rotation, adds grip()'s
 * per-surface offset for that context, and prefixes the shared perspective frame from
 * CytavoItemFrames. Left-hand contexts first receive the matching right-hand offset. ON_SHELF is
 * derived afterwards from the finished FIXED pose. grip() applies its numbers through offset(),
 * which scales, translates and rotates the pose in place.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

/// Item display poses for flat elevator parts, chosen by the surface the part is mounted on.
public final class ElevatorItemFrames {
	public enum Surface { WALL, FLOOR, CEILING }

	private ElevatorItemFrames() {}

	public static Map<ItemDisplayContext,Matrix4f> style(Surface surface) {
		EnumMap<ItemDisplayContext,Matrix4f> styles = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext display : ItemDisplayContext.values()) {
			// grip() has no case for ON_SHELF and would throw, so it is skipped here and built
			// from FIXED after the loop.
			if (display == ItemDisplayContext.ON_SHELF) continue;
			Matrix4f grip = new Matrix4f().rotateY((float)Math.toRadians(-90));
			// Left-hand poses are built on top of the matching right-hand pose.
			if (display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) grip(grip,surface,ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
			if (display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) grip(grip,surface,ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
			grip(grip,surface,display);
			styles.put(display,CytavoItemFrames.perspectiveFrame(display).mul(grip));
		}
		// The -0.5 and +0.5 translations around the 180° Y turn and the doubling make both act
		// about the point (0.5, 0.5, 0.5) instead of the origin.
		Matrix4f fixed = new Matrix4f().translation(-0.5f,-0.5f,-0.5f).mul(styles.get(ItemDisplayContext.FIXED));
		styles.put(ItemDisplayContext.ON_SHELF,new Matrix4f().translation(0.5f,0.5f,0.5f).rotateY((float)Math.PI).scale(2).mul(fixed));
		// The returned map is immutable.
		return Map.copyOf(styles);
	}

	private static void grip(Matrix4f pose,Surface surface,ItemDisplayContext display) {
		switch (display) {
			case HEAD -> pose.scale(0.25f);
			case FIXED -> {
				switch (surface) {
					case WALL -> offset(pose,0.4f,-1.25f,2.25f,-0.1f,-90,0,0);
					case FLOOR -> offset(pose,0.4f,-1.25f,1.25f,-1.25f,0,0,0);
					case CEILING -> offset(pose,0.4f,-1.25f,3.5f,-1.25f,0,0,-180);
				}
			}
			// Only wall parts have their own GUI pose; the others reuse the fixed pose.
			case GUI -> {
				if (surface == Surface.WALL) offset(pose,0.35f,-1.85f,0,0,-60,-40,35);
				else grip(pose,surface,ItemDisplayContext.FIXED);
			}
			case GROUND -> {
				switch (surface) {
					case WALL -> offset(pose,0.19f,-2.6f,2.25f,-1.5f,0,0,0);
					case FLOOR -> offset(pose,0.2f,-2.5f,3,-2.5f,-90,0,0);
					case CEILING -> offset(pose,0.2f,-2,3,-4.25f,-270,0,0);
				}
			}
			case FIRST_PERSON_RIGHT_HAND -> {
				switch (surface) {
					case WALL -> offset(pose,0.25f,-4.25f,4.75f,0.75f,-105,-65,65);
					case FLOOR -> offset(pose,0.25f,-4,4.25f,-0.75f,-15,0,-15);
					case CEILING -> offset(pose,0.25f,-3.5f,6.25f,-1f,-190,0,15);
				}
			}
			case FIRST_PERSON_LEFT_HAND -> {
				switch (surface) {
					case WALL -> offset(pose,1,4.25f,0,0.75f,0,-50,0);
					case FLOOR -> offset(pose,1,3.75f,1.25f,0,0,0,50);
					case CEILING -> offset(pose,1,2.75f,0,0,0,0,-55);
				}
			}
			case THIRD_PERSON_RIGHT_HAND -> {
				switch (surface) {
					case WALL -> offset(pose,0.15f,-2.25f,1.5f,-3.25f,0,90,0);
					case FLOOR -> offset(pose,0.15f,-3.25f,2.5f,-3.35f,0,0,90);
					case CEILING -> offset(pose,0.15f,-5.5f,2.5f,-3.35f,0,0,-90);
				}
			}
			// The third-person left hand only uses the right-hand pose applied in style().
			case NONE, THIRD_PERSON_LEFT_HAND -> {}
			// ON_SHELF and any other context without a case reach this branch.
			default -> throw new IllegalArgumentException("Unsupported elevator source item context " + display);
		}
	}

	/**
	 * The scale is applied before the translation, so the offsets are in scaled units. WALL FIXED,
	 * for example, scales by 0.4 and translates by (1.25, 2.25, -0.1), which is (0.5, 0.9, -0.04)
	 * in the caller's units. X offset, Y angle and Z angle are negated; the X angle is not.
	 */
	private static void offset(Matrix4f pose,float scale,float x,float y,float z,float rx,float ry,float rz) {
		pose.scale(scale).translate(-x,y,z).rotateY((float)Math.toRadians(-ry)).rotateX((float)Math.toRadians(rx)).rotateZ((float)Math.toRadians(-rz));
	}
}
