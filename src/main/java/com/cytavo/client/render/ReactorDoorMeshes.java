/*
 * Loads the reactor door OBJ model and caches it until the next renderer reload clears the cache.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.resources.Identifier;

public final class ReactorDoorMeshes {
	private ReactorDoorMeshes() {
	}

	/**
	 * The Boolean key plays no part in loading, and mesh() only asks for true, so the cache holds
	 * one entry.
	 */
	private static final RendererReloadCache<Boolean, HFRWavefrontObject> MESH = new RendererReloadCache<>(
			_ -> Meshes.load(Identifier.parse("cytavo:models/cytavo/doors/reactordoorfinal.obj")));

	public static HFRWavefrontObject mesh() {
		return MESH.get(true);
	}
}
