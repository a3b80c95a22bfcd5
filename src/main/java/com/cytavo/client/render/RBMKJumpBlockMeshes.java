/*
 * Bakes a block state's model into flat per-vertex arrays and interns the result, so identical
 * bakes share one Geometry. bake tessellates through the platform renderer into a Capture while a
 * Context records every world position the model reads into the caller's dependency set. It then
 * looks the captured arrays up in a static map keyed by array contents. A Geometry is drawn either
 * through its Flywheel model or by re-emitting its vertices with render, which raises each
 * vertex's light to at least its stored floor.
 */
package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.model.baked.BakedMesh;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelLighter;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

public final class RBMKJumpBlockMeshes {
	/**
	 * Interns geometry by content; entries stay until clear is called.
	 */
	private static final Map<Key, Geometry> GEOMETRY = new HashMap<>();

	private RBMKJumpBlockMeshes() {}
	/**
	 * One interned bake, whose model and render method draw the same captured vertex arrays.
	 */
	public static final class Geometry {
		private final Key key;
		public final Model model;
		private Geometry(Key key) {
			this.key = key;
			// Built once per distinct key, so equal bakes reuse one model instead of creating a
			// new mesh each time.
			model = new SingleMeshModel(new BakedMesh(key.positions, key.uv, key.normals, key.colors, key.overlays, key.floors, key.state), RBMKJumpRenderTypes.BLOCK_MATERIAL);
		}
		public int vertices() {
			// There is one color per vertex, so the color array's length is the vertex count;
			// positions and normals hold three floats per vertex and uv holds two.
			return key.colors.length;
		}
		public void render(PoseStack.Pose pose, VertexConsumer output, int light) {
			// Vertex 2 reads positions[6..8], normals[6..8] and uv[4..5]. Light is combined with
			// the floor through LightCoordsUtil.max, so a vertex from an emissive quad keeps its
			// floor of 15 even when the passed light is lower.
			for (int vertex = 0; vertex < key.colors.length; vertex++)
				Vertices.emit(output, pose, key.positions[vertex * 3], key.positions[vertex * 3 + 1], key.positions[vertex * 3 + 2], key.colors[vertex], key.uv[vertex * 2], key.uv[vertex * 2 + 1], key.overlays[vertex], LightCoordsUtil.max(light, key.floors[vertex]), key.normals[vertex * 3], key.normals[vertex * 3 + 1], key.normals[vertex * 3 + 2]);
		}
	}

	/**
	 * A record's generated equals and hashCode would compare these arrays by reference, so both
	 * are overridden to compare contents; two bakes that yield the same vertices for the same
	 * state then map to one Geometry.
	 */
	private record Key(BlockState state, float[] positions, float[] uv, float[] normals, int[] colors, int[] overlays, int[] floors) {
		@Override
		public int hashCode() {
			int hash = state.hashCode();
			hash = 31 * hash + Arrays.hashCode(positions);
			hash = 31 * hash + Arrays.hashCode(uv);
			hash = 31 * hash + Arrays.hashCode(normals);
			hash = 31 * hash + Arrays.hashCode(colors);
			hash = 31 * hash + Arrays.hashCode(overlays);
			return 31 * hash + Arrays.hashCode(floors);
		}
		@Override
		public boolean equals(Object other) {
			// The state is compared with ==, as block states are canonical shared instances, while
			// every array is compared element by element.
			return other instanceof Key key && (state == key.state && Arrays.equals(positions, key.positions) && Arrays.equals(uv, key.uv) && Arrays.equals(normals, key.normals) && Arrays.equals(colors, key.colors) && Arrays.equals(overlays, key.overlays) && Arrays.equals(floors, key.floors));
		}
	}

	/**
	 * The model is tessellated at origin 0,0,0, so the captured positions are block-local, while
	 * sourceContext supplies neighbours, tint and the random seed. Every position read during
	 * tessellation is added to dependencies.
	 */
	public static Geometry bake(ClientLevel level, BlockPos sourceContext, BlockState state, LongOpenHashSet dependencies) {
		var minecraft = Minecraft.getInstance();
		var vertices = new Capture();
		var model = minecraft.getModelManager().getBlockStateModelSet().get(state);
		// Caching is switched on only for this bake, and the finally block clears it even if
		// tessellation throws.
		BlockModelLighter.enableCaching();
		try {
			var renderer = Renderer.get().altModelBlockRenderer(minecraft.options.ambientOcclusion().get(), true, minecraft.getBlockColors());
			var emitter = Renderer.get().quadEmitter(quad -> {
				// emission is set before the quad's vertices are buffered, so every vertex of an
				// emissive quad stores a packed floor of 15 and 15, and every other vertex stores
				// 0 and 0.
				vertices.emission = quad.emissive() ? 15 : 0;
				quad.buffer(OverlayTexture.NO_OVERLAY, vertices);
			});
			// Seeding from sourceContext picks the same random model variants as the block placed
			// at that position.
			renderer.tesselateBlock(emitter, 0, 0, 0, new Context(level, dependencies), sourceContext, state, model, state.getSeed(sourceContext));
		} finally {
			BlockModelLighter.clearCache();
		}
		var key = new Key(state, vertices.positions.toFloatArray(), vertices.uv.toFloatArray(), vertices.normals.toFloatArray(), vertices.colors.toIntArray(), vertices.overlays.toIntArray(), vertices.floors.toIntArray());
		// When an equal key already exists, the earlier Geometry is returned and the freshly
		// captured arrays are dropped.
		return GEOMETRY.computeIfAbsent(key, Geometry::new);
	}

	public static void clear() { GEOMETRY.clear(); }

	/**
	 * Delegates to the level but records each position passed to the tint, block entity, block
	 * state and fluid lookups; lighting, height and min Y pass through unrecorded.
	 */
	private record Context(ClientLevel level, LongOpenHashSet dependencies) implements BlockAndTintGetter {
		private void read(BlockPos position) {
			// Positions are stored as packed longs, so repeated reads of one position collapse to
			// a single entry.
			dependencies.add(position.asLong());
		}
		@Override
		public CardinalLighting cardinalLighting() {
			return level.cardinalLighting();
		}
		@Override
		public LevelLightEngine getLightEngine() {
			return level.getLightEngine();
		}
		@Override
		public int getBlockTint(BlockPos position, ColorResolver resolver) {
			read(position);
			return level.getBlockTint(position, resolver);
		}
		@Override
		public @Nullable BlockEntity getBlockEntity(BlockPos position) {
			read(position);
			return level.getBlockEntity(position);
		}
		@Override
		public BlockState getBlockState(BlockPos position) {
			read(position);
			return level.getBlockState(position);
		}
		@Override
		public FluidState getFluidState(BlockPos position) {
			read(position);
			return level.getFluidState(position);
		}
		@Override
		public int getHeight() {
			return level.getHeight();
		}
		@Override
		public int getMinY() {
			return level.getMinY();
		}
	}

	/**
	 * Collects vertices into parallel arrays. Only the all-in-one addVertex is accepted; each
	 * piecewise setter throws, because a vertex built in pieces would leave the arrays out of
	 * step.
	 */
	private static final class Capture implements VertexConsumer {
		final FloatArrayList positions = new FloatArrayList();
		final FloatArrayList uv = new FloatArrayList();
		final FloatArrayList normals = new FloatArrayList();
		final IntArrayList colors = new IntArrayList();
		final IntArrayList overlays = new IntArrayList();
		final IntArrayList floors = new IntArrayList();
		/**
		 * Emission level of the quad being buffered, set by the emitter before each quad.
		 */
		int emission;

		@Override
		public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
			positions.add(x); positions.add(y); positions.add(z);
			uv.add(u); uv.add(v);
			normals.add(nx); normals.add(ny); normals.add(nz);
			// The incoming light is not kept; only the emission floor is stored, and render
			// supplies the real light at draw time.
			colors.add(color); overlays.add(overlay); floors.add(LightCoordsUtil.pack(emission, emission));
		}
		@Override
		public VertexConsumer addVertex(float x, float y, float z) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setColor(int r, int g, int b, int a) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setColor(int color) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setUv(float u, float v) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setUv1(int u, int v) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setUv2(int u, int v) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setUv3(float u, float v) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setNormal(float x, float y, float z) { throw new IllegalStateException("Expected complete baked block vertex"); }
		@Override
		public VertexConsumer setLineWidth(float width) { throw new IllegalStateException("Expected complete baked block vertex"); }
	}
}
