/*
 * Renders a control column block as a body part plus top and bottom cap parts. Each cap is added
 * only where the block above or below is not another control column. Baking resolves the base
 * model and its "_top" and "_bottom" siblings and wraps each one as a part that shares the base's
 * particle material. At render time `ends` checks both vertical neighbours and packs the open ends
 * into a two-bit mask. `collectParts`, `emitQuads` and `createGeometryKey` all read that same
 * mask. The level-free `collectParts` adds all three parts.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;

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
 * {@link PWRColumnBlock.Kind#CONTROL} column. Each cap renders only at an end
 * that a control column neighbour doesn't continue.
 */
public final class PWRControlModel implements BlockStateModel {

	private final BlockStateModelPart body;
	private final BlockStateModelPart top;
	private final BlockStateModelPart bottom;
	private final Material.Baked particle;

	private PWRControlModel(
			BlockStateModelPart body, BlockStateModelPart top, BlockStateModelPart bottom,
			Material.Baked particle
	) {
		this.body = body;
		this.top = top;
		this.bottom = bottom;
		this.particle = particle;
	}

	/**
	 * True only for a `PWRColumnBlock` whose kind is `CONTROL`, so any other column kind, or any
	 * other block, leaves that end open.
	 */
	private static boolean control(BlockState state) {
		return state.getBlock() instanceof PWRColumnBlock column
				&& column.kind == PWRColumnBlock.Kind.CONTROL;
	}

	/** Caps at this column's open ends: {@code 1} = top, {@code 2} = bottom. */
	private static int ends(BlockAndTintGetter level, BlockPos position) {
		// Example: a control column above and air below gives 0 | 2 = 2, so only the bottom cap is
		// drawn. An isolated column gives 1 | 2 = 3, so both caps are drawn.
		return (control(level.getBlockState(position.above())) ? 0 : 1)
				| (control(level.getBlockState(position.below())) ? 0 : 2);
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// Without a level there are no neighbours to inspect, so the column is treated as standing
		// alone with both ends capped.
		output.add(body);
		output.add(top);
		output.add(bottom);
	}

	public void collectParts(
			BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, List<BlockStateModelPart> output
	) {
		output.add(body);
		int ends = ends(level, position);
		if ((ends & 1) != 0) output.add(top);
		if ((ends & 2) != 0) output.add(bottom);
	}

	/**
	 * The key is the same cap mask that `emitQuads` uses, and that mask is the only
	 * position-dependent input to the emitted quads.
	 */
	public Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) {
		return ends(level, position);
	}

	@Override
	public Material.Baked particleMaterial() {
		return particle;
	}

	@Override
	public int materialFlags() {
		// Includes the flags of both caps, because either cap may be emitted depending on the
		// neighbours.
		return body.materialFlags() | top.materialFlags() | bottom.materialFlags();
	}

	@Override
	public void emitQuads(
			QuadEmitter emitter, BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, Predicate<@Nullable Direction> cullTest
	) {
		// The body is always emitted; only the caps depend on the mask.
		body.emitQuads(emitter, cullTest);
		int ends = ends(level, position);
		if ((ends & 1) != 0) top.emitQuads(emitter, cullTest);
		if ((ends & 2) != 0) bottom.emitQuads(emitter, cullTest);
	}

	public record Family() implements SimpleBlockModel {
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			return new Root(BlockModel.base(block));
		}
	}

	/**
	 * Resolves the control tube together with its two cap models, which sit
	 * beside it at the {@code _top} and {@code _bottom} suffixed paths.
	 */
	public record Root(Identifier base) implements BlockStateModel.UnbakedRoot {
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(base);
			resolver.markDependency(base.withSuffix("_top"));
			resolver.markDependency(base.withSuffix("_bottom"));
		}

		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// The shared operation is keyed on this `Root` record, so block states whose roots
			// have equal base identifiers reach the same `Shared` key.
			return baker.compute(new Shared(this));
		}

		public Object visualEqualityGroup(BlockState state) {
			// Using the `Root` itself means states that resolve to an equal base identifier are
			// grouped as visually identical.
			return this;
		}
	}

	private record Shared(Root root) implements ModelBaker.SharedOperationKey<BlockStateModel> {
		@Override
		public BlockStateModel compute(ModelBaker baker) {
			ResolvedModel body = baker.getModel(root.base);
			TextureSlots slots = body.getTopTextureSlots();
			// The particle comes from the body's texture slots and is reused for both cap parts,
			// so all three parts report the same particle.
			Material.Baked particle = body.resolveParticleMaterial(slots, baker);
			return new PWRControlModel(
					part(baker, root.base, particle),
					part(baker, root.base.withSuffix("_top"), particle),
					part(baker, root.base.withSuffix("_bottom"), particle),
					particle
			);
		}

		/**
		 * Bakes the model's top geometry with the identity box transform and wraps it with ambient
		 * occlusion turned off.
		 */
		private static BlockStateModelPart part(ModelBaker baker, Identifier id, Material.Baked particle) {
			ResolvedModel model = baker.getModel(id);
			return new SimpleModelWrapper(
					model.bakeTopGeometry(model.getTopTextureSlots(), baker, Boxes.IDENTITY),
					false, particle
			);
		}
	}
}
