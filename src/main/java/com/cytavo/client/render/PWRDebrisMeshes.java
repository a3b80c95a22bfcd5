/*
 * Loads and caches the debris meshes of the PWR chunks and the Flywheel parts built from them.
 * load reads one flat-shaded OBJ per debris kind and maps its group names to faces. It checks that
 * every group is claimed by exactly one part. One cache holds the loaded mesh per kind. A second
 * builds a MeshPart per kind, group and sprite on first request, reading the first cache through
 * get.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;

import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.RetexturedMesh;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Debris chunk meshes, one OBJ per debris kind, split into parts by the face of the original block
 * whose texture each part wears; the same group names as the wreck meshes (PWRWreckMeshes).
 */
public final class PWRDebrisMeshes {
	/**
	 * A null face means the part takes the particle sprite (see PWRWreckSkins.Skin.material).
	 */
	public record Part(int id, @Nullable Direction face) {}

	/**
	 * repeating marks meshes textured with the repeat-frame textures of PWRSpriteRepeats.
	 */
	public record Loaded(HFRWavefrontObject mesh, List<Part> parts, boolean repeating) {}

	/// One built part per kind, group and sprite.
	private record PartKey(PWRDebrisKind kind, int part, TextureAtlasSprite sprite) {}

	/**
	 * One loaded mesh per debris kind, built by load on first request.
	 */
	private static final RendererReloadCache<PWRDebrisKind, Loaded> CACHE = new RendererReloadCache<>(PWRDebrisMeshes::load);
	/**
	 * The sprite is part of the key, so one group worn with two different sprites builds two
	 * separate parts.
	 */
	private static final RendererReloadCache<PartKey, MeshPart> PARTS = new RendererReloadCache<>(key -> {
		Loaded loaded = get(key.kind());
		// Atlas sprites are retextured onto the atlas; others use their own texture, the
		// repeat-frame one for animated sprites.
		boolean atlas = PWRWreckSkins.atlas(key.sprite(), loaded.repeating());
		Identifier texture = atlas
			? key.sprite().atlasLocation()
			: key.sprite().isAnimated() ? PWRSpriteRepeats.request(key.sprite()).id() : PWRWreckSkins.file(key.sprite());
		PackedQuadMesh source = PackedQuadMesh.of(loaded.mesh().groups[key.part()], true);
		// Backface culling is off, so both sides of every debris face are drawn.
		return MeshPart.create(atlas ? new RetexturedMesh(source, key.sprite()) : source,
			SimpleMaterial.builderOf(MeshPart.litCutout(texture)).backfaceCulling(false).build());
	});

	private PWRDebrisMeshes() {}

	public static Loaded get(PWRDebrisKind kind) {
		return CACHE.get(kind);
	}

	/// The Flywheel part for one group of the kind's mesh, wearing the given sprite.
	public static MeshPart model(PWRDebrisKind kind, int id, TextureAtlasSprite sprite) {
		return PARTS.get(new PartKey(kind, id, sprite));
	}

	/// Concrete rubble wears the stone repeat textures, as the rubble wrecks do.
	public static boolean repeating(PWRDebrisKind kind) {
		// Also decides Loaded.repeating, which the part cache uses to choose the texture.
		return kind == PWRDebrisKind.CONCRETE;
	}

	private static Loaded load(PWRDebrisKind kind) {
		// Locale.ROOT keeps the lowercasing independent of the user's locale, so CONCRETE always
		// maps to concrete.obj.
		Identifier id = Identifier.parse("cytavo:models/cytavo/pwrdebris/" + kind.name().toLowerCase(Locale.ROOT) + ".obj");
		HFRWavefrontObject mesh = Meshes.flatShaded(Meshes.load(id));
		List<String> names = Arrays.stream(mesh.groups).map(group -> group.name).toList();
		List<Part> parts = new ArrayList<>();
		// FRONT, RIGHT, BACK and LEFT map to NORTH, EAST, SOUTH and WEST. A mesh without these
		// names makes every group a faceless part.
		if (names.contains("FRONT")) {
			String[] ordered = { "FRONT", "RIGHT", "BACK", "LEFT", "BOTTOM", "TOP" };
			Direction[] faces = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN, Direction.UP };
			for (int i = 0; i < ordered.length; i++) parts.add(new Part(mesh.partId(ordered[i]), faces[i]));
		} else if (names.contains("BOTTOM")) {
			parts.add(new Part(mesh.partId("BOTTOM"), Direction.DOWN));
			parts.add(new Part(mesh.partId("TOP"), Direction.UP));
			parts.add(new Part(mesh.partId("SIDE"), null));
		} else if (names.contains("TOP")) {
			parts.add(new Part(mesh.partId("TOP"), Direction.UP));
			parts.add(new Part(mesh.partId("SIDE"), null));
		} else for (int i = 0; i < mesh.groups.length; i++) parts.add(new Part(i, null));
		// Every group must belong to exactly one part.
		boolean[] claimed = new boolean[mesh.groups.length];
		for (Part part : parts) {
			if (claimed[part.id()]) throw new IllegalArgumentException("Duplicate PWR debris part " + id + " " + part.id());
			claimed[part.id()] = true;
		}
		for (int i = 0; i < claimed.length; i++)
			if (!claimed[i]) throw new IllegalArgumentException("Unclaimed PWR debris part " + id + " " + mesh.groups[i].name);
		// The part list is copied unmodifiable, so cached results cannot be changed by their
		// callers.
		return new Loaded(mesh, List.copyOf(parts), repeating(kind));
	}
}
