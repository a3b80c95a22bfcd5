/*
 * Loads the condenser OBJ once, checks that its groups are exactly Condenser, Fan1 and Fan2, and
 * builds Flywheel models for the two fan groups with one shared cutout material. The result sits
 * in a volatile field until reload() clears it, so the next parts() call rebuilds everything. The
 * yaw, base and fan helpers turn a horizontal facing and a spin angle into matrices about the
 * block centre and the fan pivot.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/** The OBJ's fan group indices are looked up by name on first use and cached until reload. */
public final class CoolantHeatexMeshes {
	public static final Identifier MESH = Identifier.parse("hbm:models/machines/condenser.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/models/cytavo/lftr/condenser.png");
	/**
	 * Volatile so a Parts built on one thread is seen whole by others; two racing first calls may
	 * each load, and the last write wins.
	 */
	private static volatile Parts parts;
	private CoolantHeatexMeshes() { }
	public record Parts(HFRWavefrontObject mesh,int fan1,int fan2,Model fan1Model,Model fan2Model) { }
	public static Parts parts() {
		Parts loaded = parts;
		if (loaded != null)
			return loaded;
		HFRWavefrontObject mesh = Meshes.load(MESH);
		// Set.copyOf drops duplicate names, so the separate length check is what rejects a mesh
		// with a repeated group name.
		if (
			mesh.groups.length != 3 ||
				!Set.copyOf(mesh.getGroupNames()).equals(Set.of("Condenser", "Fan1", "Fan2"))
		)
			throw new IllegalStateException("Unexpected coolant heat exchanger OBJ groups: " + mesh.getGroupNames());
		SimpleMaterial material = SimpleMaterial.builderOf(Materials.CUTOUT_NO_CULL).texture(TEXTURE).mipmap(false)
			.cutout(CutoutShaders.ONE_TENTH).light(LightShaders.SMOOTH).ambientOcclusion(false)
			.cardinalLightingMode(CardinalLightingMode.CHUNK).backfaceCulling(false).build();
		// These indices serve both as positions in mesh.groups and as the group numbers the native
		// renderer passes to renderPart.
		int fan1 = mesh.partId("Fan1");
		int fan2 = mesh.partId("Fan2");
		loaded = new Parts(
			mesh, fan1, fan2,
			MeshPart.obj(mesh.groups[fan1], mesh.smoothing(), material).model(),
			MeshPart.obj(mesh.groups[fan2], mesh.smoothing(), material).model()
		);
		parts = loaded;
		return loaded;
	}
	public static void reload() { parts = null; }
	/**
	 * Quarter turns counter-clockwise from east, e.g. SOUTH gives 270; UP and DOWN throw.
	 */
	public static float yaw(Direction facing) {
		return switch (facing) {
			case EAST -> 0;
			case NORTH -> 90;
			case WEST -> 180;
			case SOUTH -> 270;
			default -> throw new IllegalArgumentException("Vertical coolant heat exchanger facing");
		};
	}
	/**
	 * Moves the origin to the block centre on X and Z before turning, so the model spins about the
	 * block's own vertical axis.
	 */
	public static Matrix4f base(Direction facing) { return new Matrix4f().translation(0.5F,0,0.5F).rotateY((float)Math.toRadians(yaw(facing))); }
	/** Rotates a fan about its pivot at height 1.5. */
	public static Matrix4f fan(Matrix4f pose,float rotation) {
		// Mutates and returns the given pose, so callers pass a copy if the unrotated pose is
		// still needed.
		return pose.translate(0,1.5F,0).rotateX((float)Math.toRadians(rotation)).translate(0,-1.5F,0);
	}
}
