/*
 * Supplies the Cytavo bobblehead figure: register adds it with its texture and no pose, and its
 * body is built lazily from the loaded mesh and the part named thislooksbad.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.BobbleFigures;
import com.hbm.client.render.BobbleRenderer;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blocks.machine.pwr.PWRBobbleContent;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.resources.Identifier;

/// Registers the Cytavo figure for the PWR bobblehead with hbm's figure registry.
public final class PWRBobbleFigure {
	/**
	 * Keyed by a Boolean but always read with true, so it holds a single body.
	 */
	private static final RendererReloadCache<Boolean, BobbleRenderer.Body> BODY =
			new RendererReloadCache<>(onReload -> {
				HFRWavefrontObject mesh = Meshes.load(Identifier.parse("cytavo:models/trinkets/cytavo.obj"));
				return new BobbleRenderer.Body(mesh, mesh.partId("thislooksbad"));
			});

	private PWRBobbleFigure() {}

	public static void register() {
		BobbleFigures.register(PWRBobbleContent.Kind.CYTAVO, new BobbleRenderer.Figure(
				Identifier.parse("cytavo:textures/models/trinkets/cytavo.png"),
				BobbleFigures.NO_POSE,
				() -> BODY.get(true)));
	}
}
