/*
 * Loads the fluorescent light OBJ, checks that it has exactly the Base and Bulb groups, and caches
 * their part ids with instancing models in a volatile field. reload clears that cache so the next
 * parts call parses the file again. pose builds the placement transform for a wall-facing fixture.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/** Parsed and split only when a block/item model asks for this model. */
public final class FluorescentLightMeshes {
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/light.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/solid_emissive.png");
	public static final float BASE_TINT = 0.35F;

	public record Parts(HFRWavefrontObject mesh, int base, int bulb, Model baseModel, Model bulbModel) {}

	private static volatile Parts parts;

	private FluorescentLightMeshes() {
	}

	public static Parts parts() {
		Parts loaded = parts;
		// Two threads that arrive before the cache is filled may each load the mesh; the last
		// write wins.
		if (loaded != null) return loaded;
		HFRWavefrontObject mesh = Meshes.load(MESH);
		// Any other group layout fails here with the names found, so neither part id is taken from
		// the wrong group.
		if (mesh.groups.length != 2 || !Set.copyOf(mesh.getGroupNames()).equals(Set.of("Base", "Bulb"))) {
			throw new IllegalStateException("Unexpected fluorescent light OBJ groups " + mesh.getGroupNames());
		}
		int base = mesh.partId("Base");
		int bulb = mesh.partId("Bulb");
		// Both models share one lit cutout material with backface culling off.
		SimpleMaterial material = SimpleMaterial.builderOf(MeshPart.litCutout(TEXTURE)).backfaceCulling(false).build();
		loaded = new Parts(mesh, base, bulb,
			MeshPart.obj(mesh.groups[base], true, material).model(),
			MeshPart.obj(mesh.groups[bulb], true, material).model());
		parts = loaded;
		return loaded;
	}

	/// Fixture transform for a horizontal facing; vertical facings are rejected.
	public static Matrix4f pose(Direction facing) {
		float yaw = switch (facing) {
			case NORTH -> 180f;
			case SOUTH -> 0f;
			case WEST -> 270f;
			case EAST -> 90f;
			default -> throw new IllegalArgumentException("Vertical fluorescent fixture");
		};
		// The rotation is applied before the move to the block centre just below the top face, so
		// the fixture turns about the block's vertical centre line.
		return new Matrix4f().translation(0.5f, 0.99f, 0.5f).rotateY((float)Math.toRadians(yaw));
	}

	public static void reload() {
		parts = null;
	}
}
