/*
 * Renders Sellafield blocks with one of four baked carrier variants, chosen per position by
 * `SellafieldAppearance.variant`, which is used directly as an index into a four-element array.
 * `Family` builds a `Root` from the block's base identifier and, for active blocks, the state's
 * `LEVEL`. `Root` names the four carriers, and `Key` bakes them through the baker's shared
 * operation. `collectParts`, `emitQuads` and `createGeometryKey` index the same array by the same
 * position, so the key is the very part that gets emitted. The level-free `collectParts` falls
 * back to variant 0.
 */
package com.cytavo.client.model;

import com.hbm.blocks.generic.SellafieldBlock;
import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.world.SellafieldAppearance;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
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

/**
 * Sellafield blocks in four variants, chosen per block position by
 * {@link SellafieldAppearance#variant}. Active blocks use a separate set of
 * four carrier models per level.
 */
public final class SellafieldModel implements BlockStateModel {

	/**
	 * Indexed by variant 0 to 3 and filled in that order by `Key.compute`.
	 */
	private final BlockStateModelPart[] parts;
	private final Material.Baked particle;
	private final int flags;

	private SellafieldModel(BlockStateModelPart[] parts, Material.Baked particle) {
		this.parts = parts;
		this.particle = particle;
		// Flags from all four parts are combined once at construction, since any variant may be
		// drawn.
		int flags = 0;
		for (BlockStateModelPart part : parts) flags |= part.materialFlags();
		this.flags = flags;
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// With no position to pick a variant from, variant 0 is used.
		output.add(parts[0]);
	}

	public void collectParts(
			BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, List<BlockStateModelPart> output
	) {
		output.add(parts[SellafieldAppearance.variant(position)]);
	}

	public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) {
		// The chosen part doubles as the geometry key, so positions showing the same variant share
		// a key.
		return parts[SellafieldAppearance.variant(position)];
	}

	@Override
	public Material.Baked particleMaterial() {
		return particle;
	}

	@Override
	public int materialFlags() {
		return flags;
	}

	@Override
	public void emitQuads(
			QuadEmitter emitter, BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, Predicate<@Nullable Direction> cullTest
	) {
		parts[SellafieldAppearance.variant(position)].emitQuads(emitter, cullTest);
	}

	public record Family(boolean active) implements SimpleBlockModel {
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			// Inactive blocks pass -1, which `carrier` treats as "no level suffix".
			return new Root(BlockModel.base(block), active ? state.getValue(SellafieldBlock.LEVEL) : -1);
		}
	}

	/** {@code level} is negative for inactive blocks, whose carriers have no level suffix. */
	public record Root(Identifier base, int level) implements BlockStateModel.UnbakedRoot {
		private Identifier carrier(int variant) {
			// Example: level 2 and variant 3 append "_2_3"; an inactive root with variant 3
			// appends only "_3".
			return base.withSuffix((level < 0 ? "" : "_" + level) + "_" + variant);
		}

		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			for (int variant = 0; variant < 4; variant++) {
				resolver.markDependency(carrier(variant));
			}
		}

		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// The shared key wraps this `Root`, so equal roots resolve through one `Key`.
			return baker.compute(new Key(this));
		}

		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}

	private record Key(Root root) implements ModelBaker.SharedOperationKey<BlockStateModel> {
		@Override
		public BlockStateModel compute(ModelBaker baker) {
			BlockStateModelPart[] parts = new BlockStateModelPart[4];
			// Set on the first pass of the loop; only variant 0's particle is kept.
			Material.Baked particle = null;
			for (int variant = 0; variant < 4; variant++) {
				ResolvedModel carrier = baker.getModel(root.carrier(variant));
				TextureSlots slots = carrier.getTopTextureSlots();
				Material.Baked sprite = carrier.resolveParticleMaterial(slots, baker);
				if (variant == 0) particle = sprite;
				// Unlike the reactor models, Sellafield parts are wrapped with ambient occlusion
				// turned on.
				parts[variant] = new SimpleModelWrapper(
						carrier.bakeTopGeometry(slots, baker, Boxes.IDENTITY),
						true,
						sprite
				);
			}
			return new SellafieldModel(parts, particle);
		}
	}
}
