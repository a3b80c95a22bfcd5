package com.cytavo.client.model;

import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.generic.BaleoniteBlock;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.Variant;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Baleonite blocks: four model variants per heat level, picked in-world by a hash of
 * the block position.
 */
public class BaleoniteModel implements BlockStateModel {

	/** Geometry key: heat level and position variant. */
	private record Skin(int heat, int variant) {}

	/** The baked variant parts, indexed by {@link #variant(BlockPos)}. */
	private final BlockStateModelPart[] parts;
	private final int heat;

	public BaleoniteModel(ModelBaker baker, int heat) {
		this.heat = heat;
		parts = new BlockStateModelPart[4];
		// The loop must cover 0..3, the full range variant() returns.
		for (int variant = 0; variant < 4; variant++) parts[variant] = new Variant(model(heat, variant)).bake(baker);
	}

	private static Identifier model(int heat, int variant) {
		return Identifier.parse("cytavo:block/baleonite_" + heat + "_" + variant);
	}

	/** Position hash → variant (0..3). */
	public static int variant(BlockPos pos) {
		// Example: (0,0,1) gives h = 1, then 42317861 + 11 = 42317872. Shifted right by 16 that is
		// 645, and 645 & 3 = 1. The products may overflow and wrap, but the final mask still keeps
		// the result in 0..3.
		long h = pos.getX() * 3129871L ^ pos.getY() * 116129781L ^ pos.getZ();
		h = h * h * 42317861L + h * 11L;
		return (int) ((h >> 16) & 3L);
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// With no position, this always uses variant 0.
		output.add(parts[0]);
	}

	@Override
	public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> output) {
		output.add(parts[variant(pos)]);
	}

	@Override
	public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
		// The key carries both heat and variant, so it separates exactly what the positioned
		// collectParts emits.
		return new Skin(heat, variant(pos));
	}

	@Override
	public Material.Baked particleMaterial() {
		return parts[0].particleMaterial();
	}

	@Override
	public int materialFlags() {
		// This ORs the flags of all four variants, since any of them may be emitted.
		int flags = 0;
		for (var part : parts) flags |= part.materialFlags();
		return flags;
	}

	/** Creates the baked model for a heat level. */
	public interface Factory {
		BaleoniteModel create(ModelBaker baker, int heat);
	}

	/** Shared bake key: one baked model per heat level. */
	private record Key(Root root) implements ModelBaker.SharedOperationKey<BlockStateModel> {
		@Override
		public BlockStateModel compute(ModelBaker baker) {
			// FACTORY is read at bake time, so replacing it before baking changes the model that
			// gets built.
			return FACTORY.create(baker, root.heat());
		}
	}

	public static Factory FACTORY = BaleoniteModel::new;

	/** The block family: only the heat property rides in. */
	public record Family() implements SimpleBlockModel {
		@Override
		public UnbakedRoot root(Block block, BlockState state) {
			return new Root(state.getValue(BaleoniteBlock.LEVEL));
		}
	}

	/** Per-heat root; bakes through the baker's shared compute cache. */
	private record Root(int heat) implements UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			// These are the same four models the constructor bakes.
			for (int variant = 0; variant < 4; variant++) resolver.markDependency(model(heat, variant));
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// Key equality follows Root, so every state with the same heat shares one computed
			// model.
			return baker.compute(new Key(this));
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}
}
