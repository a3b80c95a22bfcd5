/*
 * Builds one transform per item display context for the fragment item. Each centres on the block
 * midpoint, turns 225 degrees about Y and tilts 30 degrees about the horizontal diagonal.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

public final class PWRFragmentItemFrames {
	private PWRFragmentItemFrames() {
	}

	public static Map<ItemDisplayContext, Matrix4f> local() {
		EnumMap<ItemDisplayContext, Matrix4f> result = new EnumMap<>(ItemDisplayContext.class);
		// 1/√2 ≈ 0.7071 makes (axis, 0, axis) a unit vector, which the axis-angle rotate below
		// needs.
		float axis = (float)(1D / Math.sqrt(2D));
		for (ItemDisplayContext context : ItemDisplayContext.values()) {
			// Each context gets its own new matrix, so the map entries share no mutable state.
			result.put(context, new Matrix4f()
				.translation(0.5F, 0.5F, 0.5F)
				.rotateY((float)Math.toRadians(225D))
				.rotate((float)Math.toRadians(30D), axis, 0F, axis)
				// GUI and item frame views are drawn at double scale.
				.scale(context == ItemDisplayContext.GUI
					|| context == ItemDisplayContext.FIXED
					? 1.5F : 0.75F));
		}
		return result;
	}
}
