/*
 * Renders a fluid duct from an OBJ mesh whose named groups are chosen by the block state's
 * connection mask. Family.prepare loads the mesh, and Family.root pairs it with a style-specific
 * carrier model and the mask. Root.bake turns the group lists from parts into baked parts: four
 * for a mask on one axis, one otherwise. At render time, ends checks the two neighbours along that
 * axis for a duct carrying the same fluid type. The resulting index from 0 to 3 selects the part
 * that collectParts, emitQuads and the geometry key all use.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Meshes;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blocks.network.FFDuctStandardBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class FFPipeModel implements BlockStateModel {
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/lftr/pipe_ff_bright_flat.obj");

	/**
	 * Holds one part for masks not on a single axis; otherwise it holds four parts, indexed by the
	 * ends bits.
	 */
	private final BlockStateModelPart[] ends;
	/**
	 * This is null when the mask is not on one axis, and second is then null as well.
	 */
	private final Direction first;
	private final Direction second;
	private final Material.Baked particle;

	private FFPipeModel(BlockStateModelPart[] ends, Direction first, Direction second, Material.Baked particle) {
		this.ends = ends;
		this.first = first;
		this.second = second;
		this.particle = particle;
	}

	/**
	 * Bit 1 is set when the neighbour toward first is not a duct of the same fluid type, and bit 2
	 * likewise for second. For example, a same-fluid duct on the first side and air on the second
	 * gives 2.
	 */
	private int ends(BlockAndTintGetter level, BlockPos pos) {
		if (this.first == null) return 0;
		// Assumes the block entity at pos is an FFDuctBlockEntity; the cast throws otherwise.
		FFDuctBlockEntity self = (FFDuctBlockEntity)level.getBlockEntity(pos);
		int ends = 0;
		if (!(level.getBlockEntity(pos.relative(this.first)) instanceof FFDuctBlockEntity other) || other.fluidType() != self.fluidType()) ends |= 1;
		if (!(level.getBlockEntity(pos.relative(this.second)) instanceof FFDuctBlockEntity other) || other.fluidType() != self.fluidType()) ends |= 2;
		return ends;
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// Without a level, the last entry is used. For a straight run that is index 3, where both
		// ends keep their plain group names; otherwise it is the sole entry.
		output.add(this.ends[this.ends.length - 1]);
	}

	@Override
	public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random, List<BlockStateModelPart> output) {
		output.add(this.ends[this.ends(level, pos)]);
	}

	@Override
	public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random) {
		// The ends value is the only thing that varies per position, so it alone serves as the
		// geometry key.
		return this.ends(level, pos);
	}

	@Override
	public Material.Baked particleMaterial() {
		return this.particle;
	}

	@Override
	public int materialFlags() {
		// Flags come from entry 0 alone; the entries differ only in which mesh groups they hold,
		// and all are baked with the same textures.
		return this.ends[0].materialFlags();
	}

	@Override
	public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random, Predicate<@Nullable Direction> culling) {
		this.ends[this.ends(level, pos)].emitQuads(emitter, culling);
	}

	/**
	 * Returns the two opposite directions of the mask if it connects along a
	 * single axis only, otherwise null.
	 */
	public static Direction[] axis(int mask) {
		// An empty mask is not treated as an axis.
		if (mask == 0) return null;
		for (Direction d : new Direction[]{Direction.EAST, Direction.UP, Direction.SOUTH}) {
			Direction o = d.getOpposite();
			// Bits follow Direction ordinals (DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5), so
			// the east-west pair is 48. A mask of 48, or of 32 alone, returns {EAST, WEST}, which
			// means a single connection also counts as an axis.
			int pair = 1 << d.ordinal() | 1 << o.ordinal();
			if ((mask & ~pair) == 0) return new Direction[]{d, o};
		}
		return null;
	}

	public static String[] parts(int mask, int ends) {
		// An unconnected duct gets all six arm groups.
		if (mask == 0) return new String[]{"pX", "nX", "pY", "nY", "pZ", "nZ"};
		Direction[] axis = axis(mask);
		// On one axis the arms are named after the two directions, with an f suffix on an end
		// whose bit in ends is clear. SOUTH maps to nZ and NORTH to pZ. For example, an east-west
		// mask with ends 1 gives pX and nXf.
		if (axis != null) return new String[]{
			(switch (axis[0]) {case EAST -> "pX"; case UP -> "pY"; case SOUTH -> "nZ"; default -> throw new IllegalStateException();})
				+ ((ends & 1) == 0 ? "f" : ""),
			(switch (axis[1]) {case WEST -> "nX"; case DOWN -> "nY"; case NORTH -> "pZ"; default -> throw new IllegalStateException();})
				+ ((ends & 2) == 0 ? "f" : "")
		};
		boolean px = has(mask, Direction.EAST);
		boolean nx = has(mask, Direction.WEST);
		boolean py = has(mask, Direction.UP);
		boolean ny = has(mask, Direction.DOWN);
		boolean pz = has(mask, Direction.SOUTH);
		boolean nz = has(mask, Direction.NORTH);
		// The list holds up to six arms plus eight corner groups, hence a capacity of 14.
		ArrayList<String> result = new ArrayList<>(14);
		if (px) result.add("pX");
		if (nx) result.add("nX");
		if (py) result.add("pY");
		if (ny) result.add("nY");
		if (pz) result.add("nZ");
		if (nz) result.add("pZ");
		// A corner group is added for each corner whose three touching directions are all
		// unconnected. For example, with EAST, UP and SOUTH connected, the result is pX, pY, nZ
		// and only nnp.
		if (!px && !py && !pz) result.add("ppn");
		if (!px && !py && !nz) result.add("ppp");
		if (!nx && !py && !pz) result.add("npn");
		if (!nx && !py && !nz) result.add("npp");
		if (!px && !ny && !pz) result.add("pnn");
		if (!px && !ny && !nz) result.add("pnp");
		if (!nx && !ny && !pz) result.add("nnn");
		if (!nx && !ny && !nz) result.add("nnp");
		return result.toArray(String[]::new);
	}

	private static boolean has(int mask, Direction direction) {
		return (mask & 1 << direction.ordinal()) != 0;
	}

	public record Family() implements BlockModel<HFRWavefrontObject> {
		@Override
		public HFRWavefrontObject prepare() {
			HFRWavefrontObject mesh = Meshes.load(FFPipeModel.MESH);
			// Calls partId for every group name that parts can return: six arms, their six f
			// variants and eight corners.
			for (String name : new String[]{"pX", "nX", "pY", "nY", "pZ", "nZ", "pXf", "nXf", "pYf", "nYf", "pZf", "nZf",
				"ppn", "ppp", "npn", "npp", "pnn", "pnp", "nnn", "nnp"}) mesh.partId(name);
			return mesh;
		}

		@Override
		public BlockStateModel.UnbakedRoot root(HFRWavefrontObject mesh, Block block, BlockState blockState) {
			return new Root(
				BlockModel.base(block).withSuffix("_" + blockState.getValue(FFDuctStandardBlock.STYLE)),
				mesh,
				FFDuctStandardBlock.mask(blockState)
			);
		}
	}

	public record Root(Identifier carrier, HFRWavefrontObject mesh, int mask) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(this.carrier);
		}

		@Override
		public BlockStateModel bake(BlockState blockState, ModelBaker baker) {
			ResolvedModel parent = baker.getModel(this.carrier);
			TextureSlots textures = parent.getTopTextureSlots();
			Material.Baked particle = parent.resolveParticleMaterial(textures, baker);
			// Every baked variant carries the overlay texture as well.
			Material.Baked body = BlockModel.slot(baker, parent, textures, "all");
			Material.Baked overlay = BlockModel.slot(baker, parent, textures, "overlay");
			Direction[] axis = FFPipeModel.axis(this.mask);
			// There are four entries for a mask on one axis and one for all others.
			BlockStateModelPart[] ends = new BlockStateModelPart[axis == null ? 1 : 4];
			for (int i = 0; i < ends.length; i++) {
				// Entry i is baked from parts(mask, i), so its index equals the value ends()
				// computes. For masks not on an axis, i is only 0 and the ends argument has no
				// effect.
				ends[i] = new SimpleModelWrapper(ObjUnbakedGeometry.bakeGroupsWithOverlay(
					this.mesh, FFPipeModel.parts(this.mask, i), body, overlay,
					BlockModelRotation.IDENTITY, 0.0f, 0.5f, 0.0f, 1), false, particle);
			}
			// For masks not on an axis, first and second stay null, which makes ends() return 0
			// and select the single entry.
			return new FFPipeModel(ends, axis == null ? null : axis[0], axis == null ? null : axis[1], particle);
		}

		@Override
		public Object visualEqualityGroup(BlockState blockState) {
			return this;
		}
	}
}
