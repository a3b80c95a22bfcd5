/*
 * Loads and caches the KMS shield mesh and its render parts, and builds models with a given
 * texture for any shield kind. parts checks that the mesh has exactly the four expected groups
 * before caching it. models uses the cached groups for dash kinds and OrdinaryShieldMeshes for the
 * rest, then rebinds every group to the given texture. reload drops this cache together with
 * ShieldTextures' cache.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.items.weapon.CursedShieldKind;

import dev.engine_room.flywheel.api.model.Model;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** Resolves the prepared shield meshes once. */
public final class ShieldMeshes {
	public record Parts(HFRWavefrontObject mesh, MeshPart[] groups) {
	}
	public static final Identifier MESH = Identifier.parse("cytavo:models/shield_kms.obj");
	private static volatile Parts parts;

	private ShieldMeshes() {
	}

	public static Parts parts() {
		Parts loaded = parts;
		// The volatile read returns a finished Parts once one has been published; before that,
		// concurrent first callers may each load the mesh, and the last write is kept.
		if (loaded != null) return loaded;
		HFRWavefrontObject mesh = Meshes.load(MESH);
		// The count check and the name-set check together require exactly these four distinct
		// groups, in any order.
		if (mesh.groups.length != 4 || !Set.copyOf(mesh.getGroupNames()).equals(Set.of(
				"cube.001", "cube.002", "cube.003", "cube.004")))
			throw new IllegalStateException("Unexpected KMS shield parts " + mesh.getGroupNames());
		loaded = new Parts(mesh, MeshPart.objParts(
				mesh,
				MeshPart.litCutout(Identifier.parse("cytavo:textures/_integrated/items/shields/mysticite.png"))));
		parts = loaded;
		return loaded;
	}

	public static HFRWavefrontObject mesh(CursedShieldKind kind) {
		return kind.dash() ? parts().mesh() : OrdinaryShieldMeshes.mesh();
	}

	public static Model[] models(Identifier texture, CursedShieldKind kind) {
		// Non-dash kinds build fresh parts from the ordinary mesh on every call; those parts are
		// then rebound to the same texture below.
		MeshPart[] groups = kind.dash() ? parts().groups()
				: MeshPart.objParts(OrdinaryShieldMeshes.mesh(), MeshPart.litCutout(texture));
		Model[] result = new Model[groups.length];
		var material = MeshPart.litCutout(texture);
		for (int i = 0; i < result.length; i++) result[i] = groups[i].withMaterial(material).model();
		return result;
	}

	public static void reload() {
		parts = null;
		ShieldTextures.reload();
	}
}
