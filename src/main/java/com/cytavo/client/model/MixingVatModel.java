/*
 * Renders the mixing vat body and adds a separate frame model only when a full block stands two
 * blocks above. Family takes the frame model's identifier from the block's base with a _frame
 * suffix, and the yaw from the facing. Root bakes both models with one shared rotation. The
 * world-aware paths call frame() each time, and the geometry key is that same boolean, so there
 * are two geometry variants.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.machine.lftr.MixingVatBlock;
import com.cytavo.client.render.MixingVatMeshes;
import com.mojang.math.Transformation;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Baked body plus a frame that is shown when a full block sits two blocks above. */
public final class MixingVatModel implements BlockStateModel {
	public record Family() implements SimpleBlockModel {
		@Override
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			return new Root(
				BlockModel.base(block),
				BlockModel.base(block).withSuffix("_frame"),
				MixingVatMeshes.yaw(state.getValue(MixingVatBlock.FACING))
			);
		}
	}

	public record Root(Identifier body, Identifier frame, float yaw) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(body);
			resolver.markDependency(frame);
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// Yaw is given in degrees and becomes a rotation about Y; body and frame share this
			// pose so they stay aligned.
			var pose = Boxes.pose(new Transformation(new org.joml.Matrix4f().rotateY((float) Math.toRadians(yaw))));
			var b = baker.getModel(body);
			var bs = b.getTopTextureSlots();
			var particle = b.resolveParticleMaterial(bs, baker);
			var f = baker.getModel(frame);
			var fs = f.getTopTextureSlots();
			// Both parts are baked without ambient occlusion. The frame reuses the body's particle
			// texture, so particles never come from the frame model.
			return new MixingVatModel(
				new net.minecraft.client.resources.model.SimpleModelWrapper(b.bakeTopGeometry(bs, baker, pose), false, particle),
				new net.minecraft.client.resources.model.SimpleModelWrapper(f.bakeTopGeometry(fs, baker, pose), false, particle),
				particle
			);
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}

	private final BlockStateModelPart body;
	private final BlockStateModelPart frame;
	private final net.minecraft.client.resources.model.sprite.Material.Baked particle;

	private MixingVatModel(BlockStateModelPart body, BlockStateModelPart frame,
						   net.minecraft.client.resources.model.sprite.Material.Baked particle) {
		this.body = body;
		this.frame = frame;
		this.particle = particle;
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// Without a level the frame test cannot run, so only the body is drawn.
		output.add(body);
	}

	@Override
	public net.minecraft.client.resources.model.sprite.Material.Baked particleMaterial() {
		return particle;
	}

	@Override
	public int materialFlags() {
		// Combines the flags of both parts, because the frame may be added at render time.
		return body.materialFlags() | frame.materialFlags();
	}

	/** Whether the block two above is a non-air block with a full collision shape. */
	public static boolean frame(BlockAndTintGetter level, BlockPos position) {
		// Looks two blocks up and skips the block directly above; air is ruled out before the
		// shape test.
		var above = position.above(2);
		var state = level.getBlockState(above);
		return !state.isAir() && state.isCollisionShapeFullBlock(level, above);
	}

	@Override
	public void collectParts(BlockAndTintGetter level, BlockPos position, BlockState state,
							 RandomSource random, List<BlockStateModelPart> output) {
		output.add(body);
		if (frame(level, position)) output.add(frame);
	}

	@Override
	public Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) {
		// Returns a Boolean, so every position maps to one of two keys: with frame or without.
		return frame(level, position);
	}

	@Override
	public void emitQuads(
		net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter emitter, BlockAndTintGetter level,
		BlockPos position, BlockState state, RandomSource random,
		java.util.function.Predicate<@Nullable Direction> cullTest
	) {
		var parts = new java.util.ArrayList<BlockStateModelPart>();
		// Reuses collectParts, so the emitted quads include the frame under the same condition.
		collectParts(level, position, state, random, parts);
		for (var part : parts) part.emitQuads(emitter, cullTest);
	}
}
