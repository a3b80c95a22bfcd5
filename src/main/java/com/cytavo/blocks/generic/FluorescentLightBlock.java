/*
 * Runs a ceiling lamp as a multiblock with one core block, which owns a
 * FluorescentLightBlockEntity, and cell blocks flagged by CELL, which store only the structure's
 * facing. Cells hand their work to the core. Breaking a cell drops the core's loot at the cell,
 * and an explosion on a cell is applied at the core. When a core is placed or its entity loads,
 * the entity attaches its light columns, and it detaches them on removal. Removing a core also
 * re-checks the three emitter columns under it through LightEmitterBlock.updateColumn.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.platform.Platform;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.FluorescentLightBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class FluorescentLightBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	/**
	 * Defaults to false, so a placed block is a core unless cellStateFor built it as a cell.
	 */
	public static final BooleanProperty CELL = BooleanProperty.create("cell");
	public static final BooleanProperty LIT = BlockStateProperties.LIT;
	private static final VoxelShape SHAPE = Shapes.box(0, 0.75, 0, 1, 1, 1);

	public FluorescentLightBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState()
			.setValue(CELL, false)
			.setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Runs after super so the base properties, including the FACING used by cellStateFor, stay
		// registered beside CELL and LIT.
		builder.add(CELL, LIT);
	}

	@Override
	public boolean usesSharedCells() {
		return false;
	}

	@Override
	public boolean isCellState(BlockState state) {
		// Every override below branches on this to tell cell from core behaviour.
		return state.getValue(CELL);
	}

	/**
	 * Cells carry the structure's facing.
	 */
	@Override
	protected BlockState cellStateFor(int x, int y, int z, Direction facing, int shape) {
		// The position and shape arguments are ignored, so all cells are the same state apart from
		// facing, with LIT left false.
		return defaultBlockState().setValue(CELL, true).setValue(FACING, facing);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Cells have no block entity of their own; only the core does.
		if (isCellState(state))
			return null;
		return new FluorescentLightBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		// Power is accepted through the top face only.
		return MachineCaps.of(CursedBlockEntities.LIGHT_UNLIT)
			.powerIn().fe().faces(FluorescentLightBlockEntity.class, (be, face) -> face == Direction.UP);
	}

	@Override
	protected VoxelShape coreShape(Direction facing, boolean open, boolean collision) {
		// The facing, open and collision arguments are ignored: the shape is always the top
		// quarter of the block, from y 0.75 to 1.
		return SHAPE;
	}

	/**
	 * Always picks the plain unlit lamp item.
	 */
	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		// The state and includeData are not read, so a lit lamp also yields the unlit stack.
		return new ItemStack(CursedBlocks.LIGHT_UNLIT.get());
	}

	@Override
	protected void removedAt(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		// Cells skip the column update, so only a core's removal re-checks columns.
		if (isCellState(state))
			foldedCellRemoved(level, pos, movedByPiston);
		else {
			super.removedAt(state, level, pos, movedByPiston);
			// Clear the light columns under the core and its two sideways neighbours.
			Direction sideways = state.getValue(FACING).getClockWise();
			// Example: facing north, clockwise is east, so lateral -1, 0, 1 visits the west
			// neighbour, the core and the east neighbour; false makes updateColumn re-check
			// existing emitters without placing new ones.
			for (int lateral = -1; lateral <= 1; lateral++)
				LightEmitterBlock.updateColumn(level, pos.relative(sideways, lateral), false);

		}
	}
	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Breaking a cell drops the core's loot at the cell's position.
		if (isCellState(state) && level instanceof ServerLevel serverLevel) {
			// Drops happen only if the player allows drops and can harvest, and only when
			// coreOfAny finds a core with a loaded lamp entity. The core's state and entity pick
			// the loot, with the main-hand item as the tool.
			if (!player.preventsBlockDrops() && Platform.canHarvestBlock(level, pos, state, player)) {
				BlockPos core = MultiblockSurface.coreOfAny(level, pos);
				if (core != null && ChunkUtil.blockEntityIfLoaded(level, core) instanceof FluorescentLightBlockEntity lamp)
					dropResources(lamp.getBlockState(), serverLevel, pos, lamp, player, player.getMainHandItem());
			}
		}
		// Runs for cores and cells alike, after any drop.
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> onHit) {
		// A cell passes the hit on to its core
		if (isCellState(state)) {
			// With no recorded core or an unloaded one, the explosion hit is dropped for this
			// cell.
			BlockPos core = MultiblockSurface.coreOfAny(level, pos);
			// Without a loaded core nothing drops.
			if (core != null && ChunkUtil.blockEntityIfLoaded(level, core) instanceof FluorescentLightBlockEntity lamp)
				super.onExplosionHit(lamp.getBlockState(), level, core, explosion, onHit); // NOT 'pos'
		} else
			super.onExplosionHit(state, level, pos, explosion, onHit);
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder parameters) {
		// Cells drop nothing themselves.
		return isCellState(state) ? List.of() : super.getDrops(state, parameters);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);
		// Only a core on the server with a loaded lamp entity attaches; cells and client levels
		// skip this.
		if (!isCellState(state) && level instanceof ServerLevel && ChunkUtil.blockEntityIfLoaded(level, pos) instanceof FluorescentLightBlockEntity lamp)
			lamp.attachColumns();
	}

	@Override
	public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity blockEntity) {
		super.hbm$blockEntityLoaded(level, blockEntity);
		// Reattach the light columns once the block entity is loaded.
		((FluorescentLightBlockEntity)blockEntity).attachColumns();
	}
	@Override
	public void hbm$blockEntityRemoved(ServerLevel level, BlockEntity blockEntity) {
		// Detach the light columns before the base removal runs.
		((FluorescentLightBlockEntity)blockEntity).detachColumns();
		super.hbm$blockEntityRemoved(level, blockEntity);
	}
	public @Nullable BlockPos rigidStructureCore(Level level, BlockPos member) {
		// Returns null when no core is recorded for the member.
		return MultiblockSurface.coreOfAny(level, member);
	}
}
