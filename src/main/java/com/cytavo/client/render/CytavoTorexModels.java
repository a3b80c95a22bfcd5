/*
 * Builds the Flywheel models for the torex visuals lazily, caching one per key string, so each
 * accessor returns a shared model. The key picks texture, mesh and blending. "flash" is an unlit
 * emissive texture on the flash mesh with backface culling. "smoke" uses plain order-independent
 * transparency. Every other key is additive on the fog quad mesh. All variants write colour only,
 * so the translucent layers never hide each other through depth.
 */
package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.flywheel.TorexFlashMesh;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Mesh;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.FogShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.resources.Identifier;

public final class CytavoTorexModels {
	private static final RendererReloadCache<String, Model> MODELS = new RendererReloadCache<>(key -> {
		boolean flash = key.equals("flash");
		boolean additive = !key.equals("smoke");
		// Keys other than "flash" and "flare" use the cloud texture.
		Identifier texture = flash ? Identifier.parse("cytavo:textures/solid_emissive.png") : key.equals("flare") ? CytavoTorexRenderTypes.FLARE : CytavoTorexRenderTypes.CLOUD;
		SimpleMaterial material = SimpleMaterial.builder()
				.texture(texture)
				.mipmap(false)
				.cutout(CutoutShaders.OFF)
				.light(LightShaders.NONE)
				.useLight(!flash)
				.useOverlay(false)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(flash)
				.transparency(additive ? Transparency.ORDER_INDEPENDENT_ADDITIVE : Transparency.ORDER_INDEPENDENT)
				.writeMask(WriteMask.COLOR)
				.fog(FogShaders.NONE)
				.build();
		// Casting through Object lets the flash mesh share the Mesh-typed variable with
		// FogQuadMesh.
		var mesh = flash ? (Mesh)(Object)TorexFlashMesh.INSTANCE : FogQuadMesh.INSTANCE;
		return new SingleMeshModel(mesh, material);
	});

	private CytavoTorexModels() {}

	public static Model additive() { return MODELS.get("additive"); }
	public static Model smoke() { return MODELS.get("smoke"); }
	public static Model flare() { return MODELS.get("flare"); }
	public static Model flash() { return MODELS.get("flash"); }
}
