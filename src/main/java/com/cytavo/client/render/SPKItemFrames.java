/*
 * Builds the SPK cable item's per-display-context transforms by calling CytavoItemFrames.local
 * with fixed arguments.
 */
package com.cytavo.client.render;

import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

final class SPKItemFrames {
	private SPKItemFrames() {
	}

	static Map<ItemDisplayContext, Matrix4f> local() {
		return CytavoItemFrames.local(1.4, 0.13);
	}
}
