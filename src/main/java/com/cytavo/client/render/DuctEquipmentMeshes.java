/*
 * Loads and caches the OBJ meshes for the three duct equipment kinds and splits each into pipe,
 * body and optional moving groups. Each kind maps to a mesh path and a texture, and load checks
 * the group names before it builds the index and model record. parts reads through a reload cache
 * keyed by kind.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class DuctEquipmentMeshes {
	public enum Kind {
		GAUGE,
		VALVE,
		REDSTONE_VALVE
	}
	public static final Identifier PIPE_TEXTURE = Identifier.parse("hbm:textures/block/fluid_pipe_silver.png");
	private static final RendererReloadCache<Kind,Parts> PARTS = new RendererReloadCache<>(DuctEquipmentMeshes::load);
	private DuctEquipmentMeshes() {
	}
	public static Identifier mesh(Kind kind) {
		return Identifier.parse("cytavo:models/cytavo/pipes/" + (switch (kind) {
			case GAUGE -> "gauge";
			case VALVE -> "valve";
			case REDSTONE_VALVE -> "valve_rs";
		}) + ".obj");
	}
	public static Identifier texture(Kind kind) {
		// Both valve kinds share the valve texture; only the gauge has its own.
		return Identifier.parse("cytavo:textures/models/cytavo/pipes/" + (kind == Kind.GAUGE ? "gauge" : "valve") + ".png");
	}
	private static Parts load(Kind kind) {
		HFRWavefrontObject mesh = Meshes.load(mesh(kind));
		String moving = kind == Kind.GAUGE ? "needle" : "valve";
		// Redstone valves have no moving group; gauges use "needle" and valves use "valve".
		Set<String> expected = kind == Kind.REDSTONE_VALVE ? Set.of("pipe", "body") : Set.of("pipe", "body", moving);
		// The length check rejects meshes with duplicate group names, because the set comparison
		// alone would collapse them.
		if (mesh.groups.length != expected.size() || !Set.copyOf(mesh.getGroupNames()).equals(expected))
			throw new IllegalStateException("Unexpected fluid equipment mesh groups " + mesh.getGroupNames());
		int pipe = mesh.partId("pipe");
		// -1 marks a missing moving part. Draw tests for this value, and Parts.movingModel is null
		// in that case.
		int part = kind == Kind.REDSTONE_VALVE ? -1 : mesh.partId(moving);
		Identifier texture = texture(kind);
		return new Parts(
			mesh,
			mesh.partId("body"),
			pipe,
			part,
			texture,
			MeshPart.obj(mesh.groups[pipe], true, MeshPart.litCutout(PIPE_TEXTURE)).model(),
			part < 0 ? null : MeshPart.obj(mesh.groups[part], true, MeshPart.litCutout(texture)).model());
	}
	public static Parts parts(Kind kind) { return PARTS.get(kind); }
	/**
	 * Group indices into mesh, plus ready-made Flywheel models for the pipe and, when moving ≥ 0,
	 * the moving part.
	 */
	public record Parts(HFRWavefrontObject mesh,int body,int pipe,int moving,Identifier texture,Model pipeModel,@Nullable Model movingModel) {
	}
}
