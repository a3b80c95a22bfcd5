/*
 * Loads the crimson door OBJ on demand and keeps one mesh per size in a Flywheel reload cache
 * keyed by the large flag. Every door of that size shares the same geometry until the renderer
 * reloads.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.resources.Identifier;

/** The imported OBJ geometry is shared across every crimson placement of a given size. */
public final class CrimsonDoorMeshes {
	private static final RendererReloadCache<Boolean,HFRWavefrontObject> MESHES = new RendererReloadCache<>(large -> Meshes.load(Identifier.parse(large
	  ? "cytavo:models/cytavo/doors/crimdoorlarge.obj"
	  : "cytavo:models/cytavo/doors/crimdoorsmall.obj")));
	public static final Identifier SOLID = Identifier.parse("cytavo:textures/solid.png");

	private CrimsonDoorMeshes() { }

	public static HFRWavefrontObject mesh(boolean large) { return MESHES.get(large); }
}
