/*
 * Renders a tank as a rotated body part plus a frame part that depends on the world above it.
 * Family.root names the body model and a _frame model for the state's facing, and Root.bake
 * rotates both by the same yaw. At render time FFTankModel calls covered to decide whether to add
 * the frame. collectParts, the geometry key and emitQuads all use that same check, so they agree
 * at every position.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.machine.storage.FFTankBlock;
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

/**
 * Baked FFtank model. The body is always emitted; the frame is emitted only
 * when the block three above is a full cube.
 */
public final class FFTankModel implements BlockStateModel {
	private final BlockStateModelPart body;
	private final BlockStateModelPart frame;
	private final Material.Baked particle;

	private FFTankModel(BlockStateModelPart body, BlockStateModelPart frame, Material.Baked particle) {
		this.body = body;
		this.frame = frame;
		this.particle = particle;
	}

	private static boolean covered(BlockAndTintGetter level, BlockPos pos) {
		// The probe is three blocks up, not the block directly above.
		BlockPos above = pos.above(3);
		BlockState aboveState = level.getBlockState(above);
		// Uses the actual shape of the block at that position, so a slab or stair there counts as
		// uncovered.
		return Block.isShapeFullBlock(aboveState.getShape(level, above));
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		// Without a level there is no block to test, so only the body is listed.
		output.add(this.body);
	}

	@Override
	public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random, List<BlockStateModelPart> output) {
		output.add(this.body);
		if (covered(level, pos)) output.add(this.frame);
	}

	@Override
	public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random) {
		// The Boolean key separates covered positions from uncovered ones, whose geometry differs.
		return covered(level, pos);
	}

	@Override
	public Material.Baked particleMaterial() {
		return this.particle;
	}

	@Override
	public int materialFlags() {
		// Includes the frame's flags even where the frame is not drawn, because the flags are
		// fixed per model while the frame can appear at any position.
		return this.body.materialFlags() | this.frame.materialFlags();
	}

	@Override
	public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState blockState, RandomSource random, Predicate<@Nullable Direction> culling) {
		this.body.emitQuads(emitter, culling);
		if (covered(level, pos)) this.frame.emitQuads(emitter, culling);
	}

	public record Family() implements SimpleBlockModel {
		@Override
		public BlockStateModel.UnbakedRoot root(Block block, BlockState blockState) {
			return new Root(BlockModel.base(block), BlockModel.base(block).withSuffix("_frame"), blockState.getValue(FFTankBlock.FACING));
		}
	}

	public record Root(Identifier body, Identifier frame, Direction facing) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(this.body);
			resolver.markDependency(this.frame);
		}

		@Override
		public BlockStateModel bake(BlockState blockState, ModelBaker baker) {
			// Gives the degrees about Y for each horizontal facing, with SOUTH unrotated. For EAST
			// the matrix rotates by toRadians(90), which is about 1.5708.
			float yaw = switch (this.facing) {
				case NORTH -> 180.0f;
				case SOUTH -> 0.0f;
				case EAST -> 90.0f;
				case WEST -> 270.0f;
				// UP and DOWN have no yaw, so a vertical facing aborts the bake with an exception.
				default -> throw new IllegalArgumentException("FFtank requires horizontal facing " + this.facing);
			};
			// One transform is shared by both parts so the body and frame stay aligned.
			ModelState transform = Boxes.pose(new Transformation(new Matrix4f().rotateY((float)Math.toRadians(yaw))));
			ResolvedModel bodyParent = baker.getModel(this.body);
			TextureSlots bodyTextures = bodyParent.getTopTextureSlots();
			Material.Baked particle = bodyParent.resolveParticleMaterial(bodyTextures, baker);
			ResolvedModel frameParent = baker.getModel(this.frame);
			TextureSlots frameTextures = frameParent.getTopTextureSlots();
			// The body's particle sprite is reused for the frame and for the model as a whole.
			return new FFTankModel(
				new SimpleModelWrapper(bodyParent.bakeTopGeometry(bodyTextures, baker, transform), false, particle),
				new SimpleModelWrapper(frameParent.bakeTopGeometry(frameTextures, baker, transform), false, particle),
				particle
			);
		}

		@Override
		public Object visualEqualityGroup(BlockState blockState) {
			// Roots that are equal in body, frame and facing share one bake.
			return this;
		}
	}
}
