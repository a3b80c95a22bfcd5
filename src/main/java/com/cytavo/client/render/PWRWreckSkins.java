/*
 * Resolves, once per block state, which sprite the wreck shows on each side by reading the block's
 * own model quads, and turns each sprite into a texture id and vertex buffer for drawing. Animated
 * sprites on repeating meshes use the mirrored frame texture, other animated sprites stay on the
 * atlas, and static ones are read from their own texture file.
 */
package com.cytavo.client.render;

import com.hbm.client.model.SectionGeometry;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.sprite.SpriteFinder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class PWRWreckSkins {
	public record Skin(Material.Baked particle, Material.Baked[] faces) {
		/**
		 * A null face selects the particle sprite; otherwise faces is indexed by Direction
		 * ordinal.
		 */
		public Material.Baked material(@Nullable Direction face) { return face == null ? particle : faces[face.ordinal()]; }
		public Identifier file(@Nullable Direction face) { return PWRWreckSkins.file(material(face).sprite()); }
		public Identifier texture(@Nullable Direction face, boolean repeating) {
			TextureAtlasSprite sprite = material(face).sprite();
			// Asking for a repeating animated sprite also schedules its repeat-frame set-up; a
			// static sprite named minecraft:block/stone yields minecraft:textures/block/stone.png.
			return sprite.isAnimated() ? repeating ? PWRSpriteRepeats.request(sprite).id() : sprite.atlasLocation() : file(face);
		}
		public VertexConsumer wrap(@Nullable Direction face, boolean repeating, VertexConsumer buffer) {
			TextureAtlasSprite sprite = material(face).sprite();
			// Only atlas-bound sprites need UVs remapped into their atlas region; the other
			// textures hold the whole sprite, so the buffer passes through.
			return atlas(sprite, repeating) ? sprite.wrap(buffer) : buffer;
		}
	}

	private static final RendererReloadCache<BlockState, Skin> CACHE = new RendererReloadCache<>(PWRWreckSkins::resolve);
	private PWRWreckSkins() {}
	public static Skin get(BlockState original) { return CACHE.get(original); }
	/**
	 * Animated sprites are read from the atlas only when not repeating; static ones always come
	 * from their own file.
	 */
	public static boolean atlas(TextureAtlasSprite sprite, boolean repeating) { return sprite.isAnimated() && !repeating; }

	public static Identifier file(TextureAtlasSprite sprite) {
		Identifier name = sprite.contents().name();
		return Identifier.fromNamespaceAndPath(name.getNamespace(), "textures/" + name.getPath() + ".png");
	}

	private static Skin resolve(BlockState original) {
		BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(original);
		ArrayList<BlockStateModelPart> parts = new ArrayList<>();
		// A fixed seed makes the chosen model parts, and so the skin, the same on every resolve.
		model.collectParts(RandomSource.create(0L), parts);
		Material.Baked particle = new Material.Baked(model.particleMaterial().sprite(), false);
		Material.Baked[] faces = new Material.Baked[6];
		for (Direction face : Direction.VALUES) faces[face.ordinal()] = face(parts, face, particle);
		return new Skin(particle, faces);
	}

	private static Material.Baked face(List<BlockStateModelPart> parts, Direction face, Material.Baked particle) {
		// Prefer a quad culled on this side, then an unculled quad facing it, else the particle sprite.
		SpriteFinder finder = SectionGeometry.blockSprites();
		TextureAtlasSprite[] culled = { null }, facing = { null };
		QuadEmitter capture = Renderer.get().quadEmitter(quad -> {
			// The first matching quad of each kind wins, and later matches are ignored.
			if (culled[0] == null && quad.cullFace() == face) culled[0] = finder.find(quad);
			else if (facing[0] == null && quad.cullFace() == null && quad.nominalFace() == face) facing[0] = finder.find(quad);
		});
		for (BlockStateModelPart part : parts) part.emitQuads(capture, value -> false);
		TextureAtlasSprite sprite = culled[0] != null ? culled[0] : facing[0];
		return sprite == null ? particle : new Material.Baked(sprite, false);
	}
}
