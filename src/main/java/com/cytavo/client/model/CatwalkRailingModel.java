/*
 * Builds catwalk railing geometry from one OBJ mesh by choosing named groups from a bit mask. For
 * each block state, root captures the carrier model identifier and the block's own arm mask, and
 * Root.bake resolves the "sheet" texture into a Baked model. Baked bakes one part per distinct
 * mask when first needed and caches it. In-world, emitQuads adds diagonal bits read from
 * neighbouring railings, while collectParts and materialFlags use the state's own arms alone.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Meshes;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.generic.CatwalkRailingBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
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
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Catwalk railings: posts, straights, curves and end pieces picked from one OBJ by the
 * block's arm mask and the diagonal arms of neighbouring railings.
 */
public record CatwalkRailingModel() implements SimpleBlockModel {

	public static final Identifier MESH = Identifier.parse(
			"cytavo:models/cytavo/catwalks/railings/curved.obj");

	@Override
	public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
		return new Root(BlockModel.base(block), CatwalkRailingBlock.mask(state));
	}

	/** Per-state root carrying the block's arm mask. */
	private record Root(Identifier carrier, int arms) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			// Marking the carrier here is what lets bake fetch it with baker.getModel.
			resolver.markDependency(carrier);
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			ResolvedModel model = baker.getModel(carrier);
			TextureSlots textures = model.getTopTextureSlots();
			return new Baked(BlockModel.slot(baker, model, textures, "sheet"), arms);
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}

	/** Mask bits for diagonal neighbour arms, above the block's own arm bits. */
	public static final int POS_X_NZ = 1 << 8, POS_X_PZ = 1 << 9;
	public static final int POS_Z_NX = 1 << 10, POS_Z_PX = 1 << 11;
	public static final int NEG_X_NZ = 1 << 12, NEG_X_PZ = 1 << 13;
	public static final int NEG_Z_NX = 1 << 14, NEG_Z_PX = 1 << 15;

	/** Sets the diagonal bits for neighbouring railings whose arms reach towards this block's arms. */
	public static int diagonals(BlockAndTintGetter level, BlockPos pos) {
		int mask = 0;
		// Each bit is set by either of two neighbours at the same height. For POS_X_NZ, that is
		// the railing at z-1 having a +X arm, or the one at x+1, z-1 having a -X arm.
		if (CatwalkRailingBlock.hasArm(level, pos.offset(0, 0, -1), CatwalkRailingBlock.POS_X)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, -1), CatwalkRailingBlock.NEG_X)) mask |= POS_X_NZ;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(0, 0, 1), CatwalkRailingBlock.POS_X)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, 1), CatwalkRailingBlock.NEG_X)) mask |= POS_X_PZ;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, 0), CatwalkRailingBlock.POS_Z)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, 1), CatwalkRailingBlock.NEG_Z)) mask |= POS_Z_NX;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, 0), CatwalkRailingBlock.POS_Z)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, 1), CatwalkRailingBlock.NEG_Z)) mask |= POS_Z_PX;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(0, 0, -1), CatwalkRailingBlock.NEG_X)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, -1), CatwalkRailingBlock.POS_X)) mask |= NEG_X_NZ;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(0, 0, 1), CatwalkRailingBlock.NEG_X)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, 1), CatwalkRailingBlock.POS_X)) mask |= NEG_X_PZ;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, 0), CatwalkRailingBlock.NEG_Z)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(-1, 0, -1), CatwalkRailingBlock.POS_Z)) mask |= NEG_Z_NX;
		if (CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, 0), CatwalkRailingBlock.NEG_Z)
				|| CatwalkRailingBlock.hasArm(level, pos.offset(1, 0, -1), CatwalkRailingBlock.POS_Z)) mask |= NEG_Z_PX;
		return mask;
	}

	/**
	 * The OBJ group names a railing mask assembles, without duplicates. Own arm bits:
	 * 1 = +X, 2 = +Z, 4 = -X, 8 = -Z.
	 */
	public static List<String> parts(int arms) {
		ArrayList<String> p = new ArrayList<>();
		// Each own arm adds its post and two side pieces. A side piece is straight when the
		// matching diagonal bit is set, else a curve when the perpendicular own arm on that side
		// exists, else an end, so the diagonal check takes precedence.
		if ((arms & 1) != 0) {
			p.add("post_pX");
			p.add((arms & POS_X_PZ) != 0 ? "straight_pXpZ" : (arms & 2) != 0 ? "curve_pXpZ" : "end_pXpZ");
			p.add((arms & POS_X_NZ) != 0 ? "straight_pXnZ" : (arms & 8) != 0 ? "curve_pXnZ" : "end_pXnZ");
		}
		if ((arms & 4) != 0) {
			p.add("post_nX");
			p.add((arms & NEG_X_PZ) != 0 ? "straight_nXpZ" : (arms & 2) != 0 ? "curve_nXpZ" : "end_nXpZ");
			p.add((arms & NEG_X_NZ) != 0 ? "straight_nXnZ" : (arms & 8) != 0 ? "curve_nXnZ" : "end_nXnZ");
		}
		// The Z arms reuse the X arms' curve names, so two perpendicular arms both ask for the
		// same curve group.
		if ((arms & 2) != 0) {
			p.add("post_pZ");
			p.add((arms & POS_Z_PX) != 0 ? "straight_pZpX" : (arms & 1) != 0 ? "curve_pXpZ" : "end_pZpX");
			p.add((arms & POS_Z_NX) != 0 ? "straight_pZnX" : (arms & 4) != 0 ? "curve_nXpZ" : "end_pZnX");
		}
		if ((arms & 8) != 0) {
			p.add("post_nZ");
			p.add((arms & NEG_Z_PX) != 0 ? "straight_nZpX" : (arms & 1) != 0 ? "curve_pXnZ" : "end_nZpX");
			p.add((arms & NEG_Z_NX) != 0 ? "straight_nZnX" : (arms & 4) != 0 ? "curve_nXnZ" : "end_nZnX");
		}
		// Example: arms 1 | 2 = 3 with no diagonal bits gives post_pX, curve_pXpZ, end_pXnZ,
		// post_pZ, curve_pXpZ, end_pZnX. distinct drops the second curve_pXpZ and keeps first-seen
		// order. A mask with none of the own arm bits gives an empty list.
		return p.stream().distinct().toList();
	}

	public static final class Baked implements BlockStateModel {
		private final Material.Baked material;
		private final int arms;
		/**
		 * Keyed by the full mask, own arms plus diagonal bits, so each combination is baked once
		 * per Baked instance and then reused. computeIfAbsent on this concurrent map allows
		 * concurrent callers.
		 */
		private final ConcurrentHashMap<Integer, BlockStateModelPart> parts = new ConcurrentHashMap<>();

		private Baked(Material.Baked material, int arms) {
			this.material = material;
			this.arms = arms;
		}

		/** One baked part per mask, built on first use. */
		private BlockStateModelPart part(int arms) {
			// Meshes.load and the bake run inside the compute, so they happen only for a mask not
			// yet in the map.
			return parts.computeIfAbsent(arms, arms0 -> {
				QuadCollection quads = ObjUnbakedGeometry.bakeGroups(
						List.of(new ObjUnbakedGeometry.Group(Meshes.load(MESH),
								CatwalkRailingModel.parts(arms0).toArray(String[]::new), material, BlockModelRotation.IDENTITY)),
						List.of(), 0, 0, 0,
						new ObjUnbakedGeometry.Overrides(null, null, null, null, true));
				return new SimpleModelWrapper(quads, true, material);
			});
		}

		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
			// Without a level there are no neighbours to read, so only the state's own arms are
			// used.
			output.add(part(arms));
		}

		@Override
		public Material.Baked particleMaterial() {
			return material;
		}

		@Override
		public int materialFlags() {
			// Flags come from the own-arms part, which is baked here if it is not cached yet.
			return part(arms).materialFlags();
		}

		@Override @Nullable
		public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			// No geometry key is given, since in-world quads also depend on neighbouring railings
			// read in emitQuads, not on this state alone.
			return null;
		}

		/** In-world emission adds the neighbours' diagonal arm bits to the block's own mask. */
		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			// Diagonal bits start at bit 8, above the own arm bits 1, 2, 4 and 8 that parts reads,
			// so OR-ing them builds one cache key. For example, a lone +X railing with a neighbour
			// at z-1 that has a +X arm uses key 1 | 256 = 257.
			part(arms | diagonals(level, pos)).emitQuads(emitter, cullTest);
		}
	}
}
