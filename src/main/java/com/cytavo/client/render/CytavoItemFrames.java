/*
 * Builds the item pose matrix for each display context from a size reference and a GUI x offset.
 * Each pose is the context's perspective frame times a body transform of a -90° Y turn, grip
 * offsets and a uniform scale. ON_SHELF has no entry of its own and is derived from FIXED.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;

public final class CytavoItemFrames {
	private CytavoItemFrames() {}

	public static Map<ItemDisplayContext,Matrix4f> local(double sizeReference,double guiOffset) {
		EnumMap<ItemDisplayContext,Matrix4f> poses = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext context : ItemDisplayContext.values()) {
			// ON_SHELF is skipped here because its pose is built from FIXED after the loop.
			if (context == ItemDisplayContext.ON_SHELF) continue;
			Matrix4f body = new Matrix4f();
			if (context == ItemDisplayContext.GUI) body.translate((float)guiOffset,0F,-0.01F);
			body.rotateY((float)Math.toRadians(-90D));
			// Left-hand contexts take the right-hand grip first and are mirrored later by
			// perspectiveFrame. First-person left then adds its own 5-unit x shift on top.
			if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
				grip(body,ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
			if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
				grip(body,ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
			grip(body,context); grip(body,ItemDisplayContext.NONE);
			// The body is scaled so that sizeReference maps to 10 units; for example, 20 gives a
			// factor of 0.5.
			body.scale((float)(10D/sizeReference));
			poses.put(context,perspectiveFrame(context).mul(body));
		}
		Matrix4f fixed = new Matrix4f().translation(-0.5F,-0.5F,-0.5F).mul(poses.get(ItemDisplayContext.FIXED));
		// The shelf pose scales FIXED by 2 and turns it 180° about Y, both pivoting on the block
		// centre.
		poses.put(ItemDisplayContext.ON_SHELF,new Matrix4f()
			.translation(0.5F,0.5F,0.5F).rotateY((float)Math.PI).scale(2F).mul(fixed));
		return Map.copyOf(poses);
	}

	/**
	 * The map returned by local is unmodifiable, but its matrices are not, so each pose is
	 * multiplied by common in place.
	 */
	public static Map<ItemDisplayContext,Matrix4f> local(double sizeReference,double guiOffset,Matrix4fc common) {
		Map<ItemDisplayContext,Matrix4f> poses = local(sizeReference,guiOffset);
		poses.values().forEach(pose -> pose.mul(common));
		return poses;
	}

	public static Matrix4f perspectiveFrame(ItemDisplayContext context) {
		if (context == ItemDisplayContext.ON_SHELF)
			throw new IllegalArgumentException("Shelf frames derive from FIXED");
		Matrix4f perspective = perspective(context);
		// Mirroring with an x flip on both sides turns the right-handed perspective into its
		// left-hand counterpart.
		if (context.leftHand())
			perspective = new Matrix4f().scaling(-1F,1F,1F).mul(perspective).scale(-1F,1F,1F);
		// Applies the perspective about the block centre (0.5, 0.5, 0.5) rather than the origin.
		return new Matrix4f().translation(0.5F,0.5F,0.5F).mul(perspective).translate(-0.5F,-0.5F,-0.5F);
	}

	private static Matrix4f perspective(ItemDisplayContext context) {
		return switch (context) {
			case FIRST_PERSON_LEFT_HAND -> new Matrix4f()
				.translation(-0.62F,0.5F,-0.5F)
				.rotate(new Quaternionf(1F,-1F,-1F,1F).normalize());
			case FIRST_PERSON_RIGHT_HAND -> new Matrix4f()
				.translation(-0.5F,0.5F,-0.5F)
				.rotate(new Quaternionf(1F,1F,1F,1F).normalize());
			// The normalized quaternion (1, 1, 1, 1) is a 120° rotation about the (1, 1, 1) axis.
			case GUI -> new Matrix4f().rotate(new Quaternionf(1F,1F,1F,1F).normalize());
			case FIXED -> new Matrix4f().rotate(new Quaternionf(-1F,-1F,1F,1F).normalize());
			default -> new Matrix4f();
		};
	}

	private static void grip(Matrix4f pose,ItemDisplayContext context) {
		switch (context) {
			case FIRST_PERSON_LEFT_HAND -> offset(pose,1F,5F,0F,0F,0F,0F,0F);
			case FIRST_PERSON_RIGHT_HAND -> offset(pose,0.25F,-4.25F,4.5F,0F,-115F,0F,0F);
			case GUI -> offset(pose,0.25F,-2.05F,0F,-1.25F,-39F,65F,-54F);
			case FIXED -> offset(pose,0.25F,-2F,2F,-1.25F,-90F,0F,0F);
			case THIRD_PERSON_RIGHT_HAND -> offset(pose,0.25F,-1.25F,0.85F,-2F,0F,0F,0F);
			case NONE,THIRD_PERSON_LEFT_HAND -> {}
			// Contexts without a listed grip are shrunk to a quarter.
			default -> pose.scale(0.25F);
		}
	}

	/**
	 * Scales first, then translates with x negated, then rotates by degrees in Y, X, Z order with
	 * Y and Z negated; because each JOML call post-multiplies, the scale also shrinks the
	 * translation.
	 */
	private static void offset(Matrix4f pose,float scale,float x,float y,float z,float rx,float ry,float rz) {
		pose.scale(scale).translate(-x,y,z).rotateY((float)Math.toRadians(-ry))
			.rotateX((float)Math.toRadians(rx)).rotateZ((float)Math.toRadians(-rz));
	}
}
