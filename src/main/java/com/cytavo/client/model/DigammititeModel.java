/*
 * Supplies a block model that picks one of three pre-baked variants per position. Root resolves
 * the models named base_level_i for i in 0, 1 and 3 and bakes each with an identity pose. It
 * stores them in a four-slot array in which slot 2 aliases slot 1. variant(pos) hashes coordinates
 * into 0 to 3 and folds 2 into 1. That one value is the geometry key and selects the part for both
 * world collection and emitted quads; contexts without a world always use variant 0.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.generic.DigammititeBlock;
import com.mojang.math.Transformation;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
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

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// Digammitite model: for each `level`, variants 0, 1 and 3 are baked from their own models and variant 2
/// reuses 1; each position picks its variant by hash ([#variant]).
public final class DigammititeModel implements BlockStateModel {
	private final BlockStateModelPart[] parts;
	private final Material.Baked particle;

	private DigammititeModel(BlockStateModelPart[] parts, Material.Baked particle) {
		this.parts = parts;
		this.particle = particle;
	}
	/// a per-position hash picks 0, 1 or 3; 2 folds into 1
	private static int variant(BlockPos pos) {
		// Long arithmetic wraps silently, yet the result is fixed per position; for example,
		// (0,0,1) gives seed 1, then 42317872, and shifting gives 645, whose low two bits are 1.
		long seed = pos.getX() * 3129871L ^ pos.getY() * 116129781L ^ pos.getZ();
		seed = seed * seed * 42317861L + seed * 11L;
		// Masking with 3 keeps v in 0 to 3 even when seed is negative.
		int v = (int)(seed >> 16 & 3L);
		// Only 0, 1 or 3 are returned, which are exactly the slots baked from their own models.
		return v==2 ? 1 : v;
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> list) {
		// Without a position there is nothing to hash, so variant 0 is used.
		list.add(this.parts[0]);
	}
	public void collectParts(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> list) {
		list.add(this.parts[variant(pos)]);
	}
	public Object createGeometryKey(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random) {
		// The key is the same integer that selects the part, so blocks with equal variants can
		// share geometry.
		return variant(pos);
	}
	@Override public Material.Baked particleMaterial() { return this.particle; }
	/**
	 * Slot 2 is left out because it is the same object as slot 1.
	 */
	@Override public int materialFlags() { return this.parts[0].materialFlags()|this.parts[1].materialFlags()|this.parts[3].materialFlags(); }

	//region Fabric Rendering API
	@Override public void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> face) {
		this.parts[variant(pos)].emitQuads(emitter,face);
	}
	//endregion

	/// One root per level; its variant models are resolved in [Root#resolveDependencies] and baked in [Root#bake].
	public record Family() implements SimpleBlockModel {
		@Override public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			// One Root per LEVEL value; roots with equal base and level are equal records.
			return new Root(BlockModel.base(block),state.getValue(DigammititeBlock.LEVEL));
		}
	}
	public record Root(Identifier base, int level) implements BlockStateModel.UnbakedRoot {
		@Override public void resolveDependencies(ResolvableModel.Resolver resolver) {
			// These names must match those built in bake exactly; for example, base x at level 2
			// yields x_2_0, x_2_1 and x_2_3.
			for (int i : new int[]{0,1,3}) resolver.markDependency(this.base.withSuffix("_"+this.level+"_"+i));
		}
		@Override public BlockStateModel bake(BlockState state, ModelBaker baker) {
			BlockStateModelPart[] parts = new BlockStateModelPart[4];
			Material.Baked particle = null;
			// Identity transformation, so variants are not rotated.
			ModelState pose = Boxes.pose(new Transformation(new Matrix4f()));
			for (int i : new int[]{0,1,3}) {
				ResolvedModel model = baker.getModel(this.base.withSuffix("_"+this.level+"_"+i));
				TextureSlots slots = model.getTopTextureSlots();
				Material.Baked material = model.resolveParticleMaterial(slots,baker);
				// The particle always comes from variant 0's model.
				if (i==0) particle = material;
				parts[i] = new SimpleModelWrapper(model.bakeTopGeometry(slots,baker,pose),true,material);
			}
			// Shares the part so that any index variant can return is filled.
			parts[2] = parts[1];
			return new DigammititeModel(parts,particle);
		}
		/**
		 * Roots equal by base and level fall into one group.
		 */
		@Override public Object visualEqualityGroup(BlockState state) { return this; }
	}
}
