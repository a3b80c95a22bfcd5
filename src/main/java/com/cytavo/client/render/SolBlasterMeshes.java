/*
 * Loads the Sol Blaster OBJ once, checks that its groups are exactly the baked plus runtime names,
 * and caches per-group indices and Flywheel models in a Parts record. Both renderers reach the
 * mesh through parts(), and texture() gives each group's texture. reload() drops the cache, so the
 * next parts() call loads and validates the mesh again.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class SolBlasterMeshes {
	public static final Identifier MESH = Identifier.parse("cytavo:models/solblaster.obj");
	public static final Identifier CHEMICAL = Identifier.parse("hbm:textures/block/models/machines/chemical_plant.png");
	public static final Identifier CONCRETE = Identifier.parse("hbm:textures/block/brick_concrete.png");
	public static final Identifier DUCRETE = Identifier.parse("hbm:textures/block/brick_ducrete.png");
	public static final Identifier DOOR = Identifier.parse("cytavo:textures/_integrated/machines/crafting/solblaster/door.png");
	public static final Identifier ALTERNATE = Identifier.parse("cytavo:textures/_integrated/decoration/doors/reactordoor/reactordoor.png");
	public static final Identifier CHARGE = Identifier.parse("cytavo:textures/_integrated/machines/crafting/solblaster/charge.png");
	public static final Identifier STAIN = Identifier.parse("cytavo:textures/_integrated/machines/crafting/solblaster/stain.png");
	public static final Identifier SOLID = Identifier.parse("cytavo:textures/solid.png");
	public static final Set<String> BAKED = Set.of(
			"Base",
			"Frame",
			"Containment",
			"ContainmentInside",
			"SolidBlack",
			"Stain"
	);
	public static final Set<String> FLOAT_MATERIAL = Set.of(
			"Hemisphere",
			"Tower"
	);
	/**
	 * Order is a contract: Parts.ids and Parts.models run parallel to this array, and the renderer
	 * picks transforms and charge bits by index (0–1 door, 2 handle, 3–4 hemisphere and tower, 5–8
	 * covers, 9–12 charges).
	 */
	public static final String[] RUNTIME = {
			"Door",
			"DoorAlt",
			"Handle",
			"Hemisphere",
			"Tower",
			"Cover1",
			"Cover2",
			"Cover3",
			"Cover4",
			"Charge1",
			"Charge2",
			"Charge3",
			"Charge4"
	};
	/**
	 * Volatile so that a Parts written by one thread is seen fully built by other threads; null
	 * means it is not loaded yet.
	 */
	private static volatile Parts parts;

	private SolBlasterMeshes() {}

	public static Identifier texture(String part) {
		return switch (part) {
			case "Base", "Frame" -> CHEMICAL;
			case "Containment" -> CONCRETE;
			case "ContainmentInside" -> DUCRETE;
			case "Door" -> DOOR;
			case "DoorAlt", "Handle" -> ALTERNATE;
			case "Charge1", "Charge2", "Charge3", "Charge4" -> CHARGE;
			case "Stain" -> STAIN;
			case "SolidBlack", "Hemisphere", "Tower", "Cover1", "Cover2", "Cover3", "Cover4" -> SOLID;
			// Every name in BAKED and RUNTIME has a case above, so only a name outside both lists
			// reaches this throw.
			default -> throw new IllegalArgumentException("Unknown Sol Blaster part " + part);
		};
	}

	public static void requireGroups(HFRWavefrontObject mesh) {
		HashSet<String> expected = new HashSet<>(BAKED);
		expected.addAll(List.of(RUNTIME));
		// The length check catches duplicate group names, which Set.copyOf would collapse; with 6
		// baked and 13 runtime names, exactly 19 distinct groups are required.
		if (mesh.groups.length != expected.size() || !Set.copyOf(mesh.getGroupNames()).equals(expected)) {
			throw new IllegalStateException("Unexpected Sol Blaster OBJ groups " + mesh.getGroupNames());
		}
	}

	public static Parts parts() {
		// Lazy load without a lock: threads racing here may each build a Parts, and the field
		// keeps whichever wrote last. Each caller still gets a complete one.
		Parts loaded = parts;
		if (loaded != null) {
			return loaded;
		}
		HFRWavefrontObject mesh = Meshes.load(MESH);
		requireGroups(mesh);
		int[] ids = new int[RUNTIME.length];
		Model[] models = new Model[RUNTIME.length];
		for (int i = 0; i < RUNTIME.length; i++) {
			ids[i] = mesh.partId(RUNTIME[i]);
			models[i] = MeshPart.obj(mesh.groups[ids[i]], true, MeshPart.litCutout(texture(RUNTIME[i]))).model();
		}
		loaded = new Parts(mesh, ids, models);
		parts = loaded;
		return loaded;
	}

	public static void reload() {
		parts = null;
	}

	public record Parts(HFRWavefrontObject mesh, int[] ids, Model[] models) {}
}
