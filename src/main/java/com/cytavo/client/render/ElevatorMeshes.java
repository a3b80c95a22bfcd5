/*
 * Builds and caches the geometry and materials for elevator parts, for both the Flywheel instanced
 * path and the vanilla render-type path. A Key names a mesh source, which is either a built-in
 * quad or cable prism or an OBJ file plus one of its groups, along with a texture and the
 * lighting, item, GUI and culling flags. group resolves the geometry; model wraps that geometry
 * with a matching SimpleMaterial; nativeType picks the corresponding vanilla RenderType. Parsed
 * OBJ files are cached by name and built models by Key, both in renderer reload caches, so each
 * distinct Key is built once per reload.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.util.ShaderWarmupRegistry;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class ElevatorMeshes {
	public static final Identifier SUPPORT = texture("support");
	public static final Identifier ROPE = texture("rope");
	public static final Identifier STEEL = Identifier.parse("hbm:textures/block/block_steel.png");
	public static final Identifier CONCRETE = Identifier.parse("hbm:textures/block/concrete_ext_machine.png");
	/**
	 * Parsed OBJ files cached by name. The key becomes the file name, so "shaft" loads
	 * cytavo:models/cytavo/elevators/shaft.obj.
	 */
	private static final RendererReloadCache<String, HFRWavefrontObject> SOURCES = new RendererReloadCache<>(
			key -> Meshes.load(Identifier.parse("cytavo:models/cytavo/elevators/" + key + ".obj")));
	/**
	 * Key is a record, so keys with equal fields share one cached model, while keys differing only
	 * in gui or cull build separate models.
	 */
	private static final RendererReloadCache<Key, Model> MODELS = new RendererReloadCache<>(ElevatorMeshes::create);

	private ElevatorMeshes() {}

	private static Model create(Key key) {
		// Every material flag comes from the Key, and the texture is applied before the material
		// is built.
		var material = material(key.unlit(), key.item(), key.gui(), key.cull()).texture(key.texture()).build();
		return MeshPart.obj(group(key), true, material).model();
	}

	/**
	 * Registers only the non-GUI, culled item material, once lit and once unlit; non-item and GUI
	 * variants are not registered here.
	 */
	public static void registerWarmupVariants() {
		for (var unlit : new boolean[] { false, true })
			ShaderWarmupRegistry.register(material(unlit, true, false, true).variant());
	}

	/**
	 * Transparency is TRANSLUCENT for item+GUI, TRANSLUCENT_ALPHA_REPLACE for items outside the
	 * GUI, and OPAQUE otherwise; the one-tenth cutout matches the 0.1 ALPHA_CUTOUT of the vanilla
	 * pipelines in ElevatorRenderTypes.
	 */
	private static SimpleMaterial.Builder material(boolean unlit, boolean item, boolean gui, boolean cull) {
		return SimpleMaterial.builder()
				.mipmap(false)
				.cutout(CutoutShaders.ONE_TENTH)
				.light(LightShaders.SMOOTH)
				.useLight(!unlit)
				.useOverlay(false)
				.ambientOcclusion(false)
				.cardinalLightingMode(unlit ? CardinalLightingMode.OFF : CardinalLightingMode.ENTITY)
				.backfaceCulling(cull)
				.transparency(item ? (gui ? Transparency.TRANSLUCENT : Transparency.TRANSLUCENT_ALPHA_REPLACE)
						: Transparency.OPAQUE);
	}

	public static Identifier texture(String name) {
		return Identifier.parse("cytavo:textures/models/cytavo/elevator/" + name + ".png");
	}

	/**
	 * The character is lowercased first, and only characters in "0123456789-lrbe" get their own
	 * texture; for example 'L' on a skylift gives skylift/indicator/l, while '?' on an s6 gives
	 * s6/indicator/off.
	 */
	public static Identifier digit(boolean skylift, char digit) {
		var lower = Character.toLowerCase(digit);
		if ("0123456789-lrbe".indexOf(lower) < 0)
			return texture((skylift ? "skylift" : "s6") + "/indicator/off");
		return texture((skylift ? "skylift" : "s6") + "/indicator/" + lower);
	}

	public static HFRWavefrontObject source(String name) {
		return SOURCES.get(name);
	}

	/**
	 * Four vertices of five floats each (x, y, z, u, v) form a unit square in the XY plane at z=0,
	 * with v flipped so that y=1 samples the top of the texture.
	 */
	private static final GroupObject QUAD = GroupObject.ofPosUv("elevator panel", new float[] {
			0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f,
			1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f
	});

	/**
	 * Sixteen vertices make four side faces of a prism one unit wide, with no end caps; each face
	 * spans the full texture, with v=1 at y=0.
	 */
	private static final GroupObject CABLE = GroupObject.ofPosUv("elevator rope", new float[] {
			// Square-section prism spanning local Y. Faces keep separate UVs.
			// +Z
			-.5f, 0f, .5f, 0f, 1f,
			.5f, 0f, .5f, 1f, 1f,
			.5f, 1f, .5f, 1f, 0f,
			-.5f, 1f, .5f, 0f, 0f,
			// -Z
			.5f, 0f, -.5f, 0f, 1f,
			-.5f, 0f, -.5f, 1f, 1f,
			-.5f, 1f, -.5f, 1f, 0f,
			.5f, 1f, -.5f, 0f, 0f,
			// -X
			-.5f, 0f, -.5f, 0f, 1f,
			-.5f, 0f, .5f, 1f, 1f,
			-.5f, 1f, .5f, 1f, 0f,
			-.5f, 1f, -.5f, 0f, 0f,
			// +X
			.5f, 0f, .5f, 0f, 1f,
			.5f, 0f, -.5f, 1f, 1f,
			.5f, 1f, -.5f, 1f, 0f,
			.5f, 1f, .5f, 0f, 0f
	});

	/**
	 * "quad" and "cable" are reserved source names served from the built-in arrays, so an OBJ file
	 * with either name cannot be reached; any other name is loaded through the OBJ cache, and its
	 * part name is turned into an index into groups by partId.
	 */
	public static GroupObject group(Key key) {
		return switch (key.source()) {
			case "quad" -> QUAD;
			case "cable" -> CABLE;
			default -> {
				var source = source(key.source());
				yield source.groups[source.partId(key.part())];
			}
		};
	}

	public static Model model(Key key) {
		return MODELS.get(key);
	}

	/**
	 * Item keys defer to ElevatorRenderTypes.item, which honours gui and cull; non-item keys
	 * always get a culled type and their cull flag is never read.
	 */
	public static RenderType nativeType(Key key) {
		if (key.item()) return ElevatorRenderTypes.item(key.texture(), key.unlit(), key.gui(), key.cull());
		return key.unlit()
				? ElevatorRenderTypes.unlit(key.texture())
				: RenderTypes.entityCutoutCull(key.texture());
	}

	public record Key(String source, String part, Identifier texture, boolean unlit, boolean item, boolean gui, boolean cull) {
		/**
		 * Shorthand for a non-item, non-GUI, culled key.
		 */
		public Key(String source, String part, Identifier texture, boolean unlit) {
			this(source, part, texture, unlit, false, false, true);
		}

		public Key item(boolean gui, boolean cull, boolean unlit) {
			// unlit is OR-ed with the existing flag, so an unlit key stays unlit; for example, a
			// lit key passed item(false, true, true) yields an unlit, culled, non-GUI item key.
			return new Key(source, part, texture, this.unlit || unlit, true, gui, cull);
		}
	}
}
