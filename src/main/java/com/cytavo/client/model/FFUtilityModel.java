/*
 * Renders the pump and converter OBJ meshes with a tint taken from the fluid of the block entity
 * at each position. Family loads and checks the mesh. Root turns the facing into a rotation and
 * resolves four textures from the carrier model. The baked model then builds one geometry per tint
 * colour on demand and keeps it in a cache of at most 256 colours that drops the least recently
 * used one. collectParts, emitQuads and the geometry key all look up the tint the same way, so
 * they agree; without a level a grey variant is shown.
 */
package com.cytavo.client.model;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.Meshes;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.network.FFUtilityBlockEntity;
import com.cytavo.blocks.network.FFUtilityBlock;
import com.mojang.blaze3d.platform.Transparency;
import com.mojang.math.Transformation;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** OBJ model of the FF pump and converter, tinted by the fluid type of the block entity. */
public final class FFUtilityModel implements BlockStateModel {
	public static final Identifier PUMP = Identifier.parse("cytavo:models/cytavo/lftr/pump.obj");
	public static final Identifier CONVERTER = Identifier.parse("cytavo:models/cytavo/lftr/converter.obj");

	/**
	 * prepare fails early through requireParts if the OBJ groups do not match the names that
	 * part() later asks for.
	 */
	public record Family(boolean pump) implements BlockModel<HFRWavefrontObject> {
		@Override public HFRWavefrontObject prepare() {
			var mesh = Meshes.load(pump ? PUMP : CONVERTER);
			requireParts(mesh, pump);
			return mesh;
		}

		@Override public BlockStateModel.UnbakedRoot root(HFRWavefrontObject mesh, Block block, BlockState state) {
			return new Root(BlockModel.base(block), mesh, pump, state.getValue(FFUtilityBlock.FACING));
		}
	}

	/**
	 * Rejects a mesh whose group names repeat or differ in any way from the expected set: a pump
	 * needs exactly pZ and Cylinder, a converter exactly pZ, nZ and Cube.
	 */
	public static void requireParts(HFRWavefrontObject mesh, boolean pump) {
		var expected = pump ? Set.of("pZ", "Cylinder") : Set.of("pZ", "nZ", "Cube");
		var locals = new HashSet<String>();
		for (var group : mesh.groups) if (!locals.add(group.name))
			throw new IllegalStateException("Duplicate FF utility group " + group.name);
		if (!locals.equals(expected))
			throw new IllegalStateException("Unexpected FF utility groups " + locals + "; expected " + expected);
	}

	public record Root(Identifier carrier, HFRWavefrontObject mesh, boolean pump, Direction facing)
			implements BlockStateModel.UnbakedRoot {
		@Override public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(carrier);
		}

		/**
		 * The four textures are looked up in a fixed order, so index 0 is ff, 1 ntmf, 2 box and 3
		 * arrow; part() and particleMaterial rely on these positions.
		 */
		@Override public BlockStateModel bake(BlockState state, ModelBaker baker) {
			var base = baker.getModel(carrier);
			var slots = base.getTopTextureSlots();
			var materials = new Material.Baked[4];
			var names = new String[] { "ff", "ntmf", "box", "arrow" };
			for (int i = 0; i < 4; i++) materials[i] = BlockModel.slot(baker, base, slots, names[i]);
			return new FFUtilityModel(mesh, pump, rotation(facing), materials);
		}

		@Override public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}

	private final HFRWavefrontObject mesh;
	private final boolean pump;
	private final Matrix4fc rotation;
	private final Material.Baked[] materials;
	/**
	 * Baked parts keyed by tint colour, in access order; part() moves a hit to the end and drops
	 * the first entry once more than 256 colours are stored.
	 */
	private final Int2ObjectLinkedOpenHashMap<BlockStateModelPart> colors = new Int2ObjectLinkedOpenHashMap<>();
	private final BlockStateModelPart fallback;

	private FFUtilityModel(HFRWavefrontObject mesh, boolean pump, Matrix4fc rotation, Material.Baked[] materials) {
		this.mesh = mesh;
		this.pump = pump;
		this.rotation = rotation;
		this.materials = materials;
		// Must stay after the other assignments, because part() reads mesh, rotation and
		// materials; it also puts the grey entry into the cache.
		this.fallback = part(0xff888888);
	}

	/**
	 * NORTH is the mesh's unrotated pose; the other facings turn it a half or quarter turn about
	 * Y, or a quarter turn about X for UP and DOWN.
	 */
	public static Matrix4f rotation(Direction facing) {
		var result = new Matrix4f();
		return switch (facing) {
			case NORTH -> result;
			case SOUTH -> result.rotateY((float) Math.PI);
			case EAST -> result.rotateY(-(float) Math.PI / 2);
			case WEST -> result.rotateY((float) Math.PI / 2);
			case UP -> result.rotateX((float) Math.PI / 2);
			case DOWN -> result.rotateX(-(float) Math.PI / 2);
		};
	}

	/**
	 * A missing block entity, or one of another type, is tinted as Fluids.EMPTY.
	 */
	public static int color(BlockAndTintGetter level, BlockPos position) {
		return FluidPipeTintData.colorFor(level.getBlockEntity(position) instanceof FFUtilityBlockEntity utility
			? utility.fluidType()
			: Fluids.EMPTY);
	}

	/**
	 * Scales each RGB channel by 240/255 and forces full alpha; for example 0xffffff becomes
	 * 0xfff0f0f0, and a channel of 128 becomes 120.
	 */
	public static int pipeColor(int color) {
		return 0xff000000
			| (Math.round(((color >>> 16) & 255) * 240 / 255.0f) << 16)
			| (Math.round(((color >>> 8) & 255) * 240 / 255.0f) << 8)
			| Math.round((color & 255) * 240 / 255.0f);
	}

	/**
	 * Returns an opaque grey chosen from the channel sum: above 382.5 (half of 765) each channel
	 * is 0.4 × 255 = 102, otherwise 0.65 × 255 rounded = 166. The fallback 0x888888 sums to 408,
	 * so its box is 0xff666666.
	 */
	public static int boxColor(int color) {
		var sum = ((color >>> 16) & 255) + ((color >>> 8) & 255) + (color & 255);
		var channel = Math.round((sum > 382.5f ? 0.4f : 0.65f) * 255.0f);
		return 0xff000000 | (channel << 16) | (channel << 8) | channel;
	}

	private BlockStateModelPart part(int color) {
		synchronized (colors) {
			var present = colors.getAndMoveToLast(color);
			if (present != null) return present;
			var pose = Boxes.pose(new Transformation(new Matrix4f(rotation)));
			var groups = new ArrayList<ObjUnbakedGeometry.Group>(4);
			// The pipe groups take the ff and ntmf textures in pipeColor. The body is added twice:
			// once with the box texture in boxColor and once with the arrow texture in white, so
			// the arrow is left untinted.
			groups.add(group("pZ", materials[0], pose, pipeColor(color)));
			if (!pump) groups.add(group("nZ", materials[1], pose, pipeColor(color)));
			var body = pump ? "Cylinder" : "Cube";
			groups.add(group(body, materials[2], pose, boxColor(color)));
			groups.add(group(body, materials[3], pose, 0xffffffff));
			var built = new SimpleModelWrapper(
				ObjUnbakedGeometry.bakeGroups(groups, 0.0f, 0.5f, 0.0f),
				false,
				materials[0]
			);
			colors.putAndMoveToLast(color, built);
			if (colors.size() > 256) colors.removeFirst();
			return built;
		}
	}

	/**
	 * Builds a plain group first only to obtain its parts, transparency and UV scales, then copies
	 * them into the constructor that also takes a colour.
	 */
	private ObjUnbakedGeometry.Group group(String part, Material.Baked material, ModelState pose, int color) {
		var original = new ObjUnbakedGeometry.Group(
			mesh,
			new String[] { part },
			material,
			pose,
			material.sprite().transparency().hasTransparent() ? Transparency.TRANSPARENT : Transparency.NONE,
			false
		);
		return new ObjUnbakedGeometry.Group(
			mesh,
			original.parts(),
			material,
			pose,
			original.transparency(),
			false,
			original.uScale(),
			original.vScale(),
			color
		);
	}

	@Override public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		output.add(fallback);
	}

	@Override public void collectParts(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random, List<BlockStateModelPart> output) {
		output.add(part(color(level, position)));
	}

	/**
	 * The tint alone is the key, so positions whose fluids give the same colour share geometry.
	 */
	@Override public Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) {
		return color(level, position);
	}

	@Override public Material.Baked particleMaterial() {
		return materials[0];
	}

	@Override public int materialFlags() {
		return fallback.materialFlags();
	}

	@Override public void emitQuads(
		QuadEmitter emitter,
		BlockAndTintGetter level,
		BlockPos position,
		BlockState state,
		RandomSource random,
		Predicate<@Nullable Direction> cullTest
	) {
		// Uses the same colour lookup as collectParts, so both paths draw the same cached part.
		part(color(level, position)).emitQuads(emitter, cullTest);
	}
}
