/*
 * Holds the mixing vat's resource identifiers and a lazily built, cached set of mesh parts shared
 * by the block renderer. parts() loads the OBJ, checks its groups, flat-shades it and builds
 * Flywheel models for the spinner and the translucent fluid. reload() clears the cache, so the
 * next parts() call rebuilds everything. The static pose helpers compute the facing yaw, the base
 * placement, the spinner rotation and the fluid height; these are the same steps
 * MixingVatRenderer.submit applies to the pose stack.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class MixingVatMeshes {
	public static final Identifier MESH = Identifier.parse("cytavo:models/processing/mixingvat/vat.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/fluids/ff/ngf_vat/vat.png");
	public static final Identifier BLADE = Identifier.parse("cytavo:textures/_integrated/fluids/ff/ngf_vat/blade.png");
	public static final Identifier FLUID = Identifier.parse("cytavo:textures/_integrated/fluids/ff/ngf_vat/fluid.png");
	/**
	 * Volatile, so a Parts built on one thread is seen complete by other threads. Two threads that
	 * find the cache null may both build, and the last write is kept.
	 */
	private static volatile Parts parts;

	private MixingVatMeshes() {}

	public record Parts(HFRWavefrontObject flat,int spinner,int fluid,Model spinnerModel,Model fluidModel) {}

	public static Parts parts() {
		var current = parts;
		if (current != null)
			return current;
		final var raw = Meshes.load(MESH);
		requireGroups(raw);
		final var flat = Meshes.flatShaded(raw);
		// The part ids index flat.groups when the two Flywheel models are built below.
		final var spinner = flat.partId("Spinner");
		final var fluid = flat.partId("Fluid");
		// The fluid is translucent with order-independent transparency, writes colour only (no
		// depth), culls back faces and skips mipmaps and ambient occlusion.
		final var fluidMaterial = SimpleMaterial.builderOf(Materials.TRANSLUCENT)
				.texture(FLUID)
				.mipmap(false)
				.cutout(CutoutShaders.OFF)
				.light(LightShaders.SMOOTH)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.CHUNK)
				.transparency(Transparency.ORDER_INDEPENDENT)
				.writeMask(WriteMask.COLOR)
				.backfaceCulling(true)
				.build();
		current = new Parts(
				flat,
				spinner,
				fluid,
				MeshPart.obj(flat.groups[spinner],true,MeshPart.litCutout(BLADE)).model(),
				MeshPart.obj(flat.groups[fluid],true,fluidMaterial).model());
		parts = current;
		return current;
	}

	static void requireGroups(HFRWavefrontObject mesh) {
		// Needs exactly four groups with these four names in any order. A duplicated name gives a
		// three-element set and fails the equality check.
		if (mesh.groups.length != 4 || !Set.copyOf(mesh.getGroupNames()).equals(Set.of("Body","Frame","Spinner","Fluid")))
			throw new IllegalStateException("Unexpected mixing-vat OBJ groups: " + mesh.getGroupNames());
	}

	public static void reload() {
		parts = null;
	}

	public static float yaw(Direction facing) {
		return switch (facing) {
			case SOUTH -> 0f;
			case EAST -> 90f;
			case NORTH -> 180f;
			case WEST -> 270f;
			// UP and DOWN facings have no yaw and throw.
			default -> throw new IllegalArgumentException("Vertical mixing-vat facing");
		};
	}

	/** Places the model relative to the block center, turned to the given facing. */
	public static Matrix4f base(Direction facing) {
		// For SOUTH (yaw 0) the model origin ends at (1, 0, -0.5) in the block's local space.
		return new Matrix4f()
				.translation(0.5f,0f,0.5f)
				.rotateY((float)Math.toRadians(yaw(facing)))
				.translate(0.5f,0f,-1f);
	}

	/** Rotates the spinner around its vertical axis at z = -1/2. */
	public static Matrix4f spinner(Matrix4f pose,float rotation) {
		// Pivots about z = -0.5. A rotation of 90 turns the spinner by -90 degrees around Y.
		return pose.translate(0f,0f,-0.5f).rotateY((float)Math.toRadians(-rotation)).translate(0f,0f,0.5f);
	}

	public static Matrix4f fluid(Matrix4f pose,float level) {
		// Moves the part up, then scales it in y. At level 0.5 the offset is about 0.561 and the y
		// scale is 0.5. At level 1 there is no offset and full height. At level 0 the part
		// collapses to zero height.
		return pose.translate(0f,1.12171f*(1f-level),0f).scale(1f,level,1f);
	}
}
