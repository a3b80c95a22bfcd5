/*
 * Renders an elevator floor frame by copying a chosen paint block's model into a grid of cells
 * next to it. root builds a Root from the block's own model id and its horizontal facing. bake
 * goes through baker.compute with a Key, so equal Roots are baked only once into a Baked that
 * holds the rotated carrier geometry. At render time Baked.emitQuads reads the paint state from
 * the ElevatorFloorBlockEntity, walks seven cells of a three-wide, three-high grid, and emits the
 * paint model's quads shifted into each cell before emitting the carrier geometry.
 */
package com.cytavo.client.model;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.client.model.PaintableDuctModel;
import com.hbm.client.model.QuadLighting;
import com.hbm.client.model.SimpleBlockModel;
import com.hbm.util.Facing;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.Minecraft;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public record ElevatorFloorModel() implements SimpleBlockModel {

	@Override
	public BlockStateModel.UnbakedRoot root(Block block, BlockState blockState) {
		Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
		// The carrier model lives at block/<path> in the block's own namespace, so a block id
		// ns:floor resolves to ns:block/floor.
		return new Root(
			blockId.withPath("block/" + blockId.getPath()),
			blockState.getValue(MultiblockCoreBlock.FACING)
		);
	}

	private record Root(Identifier carrier, Direction facing) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(carrier);
		}

		@Override
		public BlockStateModel bake(BlockState blockState, ModelBaker baker) {
			// Key wraps the Root record, so the baker's shared-operation lookup yields one
			// BlockStateModel for all states with equal carrier and facing.
			return baker.compute(new Key(this));
		}

		@Override
		public Object visualEqualityGroup(BlockState blockState) {
			return this;
		}
	}

	private record Key(Root root) implements ModelBaker.SharedOperationKey<BlockStateModel> {
		@Override
		public @Nullable BlockStateModel compute(ModelBaker baker) {
			ResolvedModel parent = baker.getModel(root.carrier());
			TextureSlots textures = parent.getTopTextureSlots();
			// Gives the degrees of Y rotation for each horizontal facing, with SOUTH as the
			// unrotated case, EAST at 90, NORTH at 180 and WEST at 270.
			int rotation = switch (root.facing()) {
				case SOUTH -> 0;
				case WEST -> 270;
				case NORTH -> 180;
				case EAST -> 90;
				// UP and DOWN have no rotation here, so a vertical facing aborts the bake with an
				// exception.
				default -> throw new IllegalArgumentException("Vertical elevator floor facing");
			};
			return new Baked(new SimpleModelWrapper(parent.bakeTopGeometry(textures, baker, BlockModelRotation.get(Facing.ry(rotation))), false, parent.resolveParticleMaterial(textures, baker)), root.facing());
		}
	}

	public static final class Baked implements BlockStateModel {
		private final BlockStateModelPart frames;
		private final Direction facing;

		private Baked(BlockStateModelPart frames, Direction facing) {
			this.frames = frames;
			this.facing = facing;
		}

		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
			output.add(this.frames);
		}

		@Override
		public Material.Baked particleMaterial() {
			return this.frames.particleMaterial();
		}

		@Override
		public int materialFlags() {
			// Combines the carrier part's flags with bits 1 and 2, which are set whatever paint
			// model is used at render time.
			return this.frames.materialFlags() | 1 | 2;
		}

		private BlockState paint(BlockAndTintGetter level, BlockPos pos) {
			BlockEntity blockEntity = level.getBlockEntity(pos);
			// A missing block entity, a block entity of another type, or a null paint() all fall
			// through to the default steel block state.
			BlockState paint = blockEntity instanceof ElevatorFloorBlockEntity floor ? floor.paint() : null;
			if (paint != null) return paint;
			// orElseThrow makes rendering fail outright if hbm:block_steel is not registered.
			return BuiltInRegistries.BLOCK.getOptional(Identifier.parse("hbm:block_steel")).orElseThrow().defaultBlockState();
		}

		// Visits the paint model's parts for every cell of the 3x3 frame except the two doorway cells.
		private void visit(BlockAndTintGetter level, BlockPos pos, Visitor visitor) {
			BlockState paint = this.paint(level, pos);
			BlockStateModel source = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(paint);
			// The x offset runs along the facing's counter-clockwise direction. For example,
			// facing NORTH gives WEST, so x = 1 maps to dx = -1 and dz = 0.
			Direction right = this.facing.getCounterClockWise();
			for (int y = 0; y < 3; y++) {
				for (int x = -1; x <= 1; x++) {
					if (x == 0 && y < 2) continue;
					int dx = right.getStepX() * x;
					int dz = right.getStepZ() * x;
					BlockPos source_pos = pos.offset(dx, y, dz);
					ArrayList<BlockStateModelPart> parts = new ArrayList<>();
					// Seeding from each cell's own position keeps the paint block's random model
					// variants stable per cell.
					source.collectParts(RandomSource.create(paint.getSeed(source_pos)), parts);
					for (BlockStateModelPart part : parts)
						visitor.accept(part, paint, source_pos, dx, y, dz);
				}
			}
		}

		@Override
		public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			// Returns no key, because the quads depend on the paint read from the block entity
			// rather than on the state alone.
			return null;
		}

		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> culling) {
			this.visit(level, pos, (part, paint, source_pos, dx, dy, dz) -> {
				// The transform runs on each paint quad. It keeps only quads whose cull face is
				// null or equal to facing, folds any tint from camoTint into the vertex colours
				// and clears the tint index, shifts all four vertices into the cell, tags the cell
				// for QuadLighting, and clears the cull face. For example, with dx = -1 and dy =
				// 2, a vertex at (0.5, 0, 0.5) moves to (-0.5, 2, 0.5).
				emitter.pushTransform(quad -> {
					Direction face = quad.cullFace();
					if (face != null && face != this.facing) return false;
					int tint = quad.tintIndex();
					if (tint != -1) {
						int color = PaintableDuctModel.Baked.camoTint(paint, level, source_pos, tint);
						for (int i = 0; i < 4; i++) quad.color(i, ARGB.multiply(quad.color(i), color));
						quad.tintIndex(-1);
					}
					for (int i = 0; i < 4; i++) quad.pos(i, quad.x(i) + dx, quad.y(i) + dy, quad.z(i) + dz);
					quad.tag(QuadLighting.cell(dx, dy, dz));
					quad.cullFace(null);
					return true;
				});
				// The try/finally pops the pushed transform even if the part throws, so later
				// cells and the carrier quads are never emitted through a stale transform.
				try {
					// Faces that are neither unculled nor the front face are culled before
					// reaching the transform, which matches the transform's own cullFace filter.
					part.emitQuads(emitter, face -> face != null && face != this.facing);
				} finally {
					emitter.popTransform();
				}
			});
			// The carrier geometry is emitted last, outside any transform and with the caller's
			// own culling.
			this.frames.emitQuads(emitter, culling);
		}

		private interface Visitor {
			void accept(BlockStateModelPart part, BlockState paint, BlockPos measure_pos, int dx, int dy, int dz);
		}
	}
}
