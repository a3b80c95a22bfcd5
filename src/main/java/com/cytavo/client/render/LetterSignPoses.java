/*
 * Builds the matrices that place letter-sign text: a per-layer centring offset, a block-space pose
 * for the sign's facing, and item poses for each display context.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class LetterSignPoses {
	private LetterSignPoses() {}

	public static Matrix4f centered(Matrix4f pose,int width,int layer) {
		// Layer 0 is shifted left by half the width plus a quarter unit, and layer 1 sits half a
		// unit to the right of that.
		return pose.translate(-width/2f-0.5f/2f+layer*0.5f,0f,0f);
	}

	public static Matrix4f world(Matrix4f pose,Direction facing,int width,int layer) {
		// Resets the passed matrix with identity, so callers can reuse one instance. The text is
		// placed at local z 0.995, scaled to 1/7 block per text unit, and flipped in x and y.
		return centered(pose.identity()
				.translate(0.5f,0.5f,0.5f)
				.rotateY((float)Math.toRadians(180-facing.toYRot()))
				.translate(0f,0.5f,0.495f)
				.scale(1f/7f)
				.scale(-1f,-1f,1f),
			width,layer);
	}

	public static Map<ItemDisplayContext,Matrix4f> item() {
		final var map = new EnumMap<ItemDisplayContext, Matrix4f>(ItemDisplayContext.class);
		map.putAll(CytavoItemFrames.local(3,0,new Matrix4f().scaling(1f/2f).scale(1f/7f)));
		map.put(ItemDisplayContext.GUI,new Matrix4f()
				.translation(0.5f,0.5f,0.5f)
				.rotate(new Quaternionf(1f,1f,1f,1f).normalize())
				.translate(-0.5f,-0.5f,-0.5f)
				.translate(0f,0f,-0.01f)
				.rotateX(1.5707964f)
				.rotateZ(1.5707964f)
				.translate(0.5625f,-1f,0f)
				.translate(0.5f,0.5f,0f)
				.scale(0.9f)
				.translate(-0.5f,-0.5f,0f)
				.scale(1f/7f));
		// Returns an immutable copy, and the explicit GUI entry overrides any GUI pose supplied by
		// CytavoItemFrames.local.
		return Map.copyOf(map);
	}
}
