/*
 * Builds cached Flywheel models for cloud spheres. One OBJ sphere is loaded per renderer reload.
 * Each cloud material gets its own model, made of every mesh group packed with a white material
 * whose additive and culling flags come from the enum value.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.DfcCloudSnapshot;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.SimpleModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;

import net.minecraft.resources.Identifier;

public final class DfcCloudMeshes {
	/**
	 * The key is ignored; every lookup yields the same sphere, which the cloud renderer's direct
	 * path also draws.
	 */
	static final RendererReloadCache<String, HFRWavefrontObject> MESH = new RendererReloadCache<>(ignored ->
			Meshes.load(Identifier.parse("cytavo:models/cytavo/sphere.obj")));

	public static final RendererReloadCache<DfcCloudSnapshot.Material, Model> MODELS = new RendererReloadCache<>(material -> {
		// Only the ADDITIVE values set additive and only the _CULL values set culling; any other
		// value gets neither.
		boolean additive = material == DfcCloudSnapshot.Material.ADDITIVE || material == DfcCloudSnapshot.Material.ADDITIVE_CULL;
		boolean cull = material == DfcCloudSnapshot.Material.OPAQUE_CULL || material == DfcCloudSnapshot.Material.ADDITIVE_CULL;
		Material model = DfcCoreMeshes.material(DfcCoreMeshes.WHITE, additive, cull);
		ArrayList<Model.ConfiguredMesh> parts = new ArrayList<>();
		HFRWavefrontObject mesh = MESH.get("sphere");
		for (GroupObject group : mesh.groups)
			parts.add(new Model.ConfiguredMesh(model, PackedQuadMesh.of(group, mesh.smoothing())));
		return new SimpleModel(parts);
	});

	private DfcCloudMeshes() {}
}
