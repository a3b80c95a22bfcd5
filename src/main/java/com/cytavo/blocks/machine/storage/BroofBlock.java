package com.cytavo.blocks.machine.storage;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.platform.Platform;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.storage.BroofBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Broof — folded multiblock storage. Cell blocks ({@code CELL=true}) form a
 * shell without collision; the core block holds the block entity with the
 * item inventory.
 */
public final class BroofBlock extends MultiblockCoreBlock implements EntityBlock, CapabilityBlock {
	/** true on cell (shell) blocks, false on the core block. */
	public static final BooleanProperty CELL = BooleanProperty.create("cell");

	public BroofBlock(BlockBehaviour.Properties props) {
		super(props);
		// Placed blocks start as the core; only cellStateFor produces CELL=true.
		registerDefaultState(defaultBlockState().setValue(CELL, false));
	}

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
		super.createBlockStateDefinition(b);
		b.add(CELL);
	}

	/**
	 * Each cell is a BroofBlock state of its own rather than a shared cell block, which is what
	 * CELL tells apart.
	 */
	@Override public boolean usesSharedCells() { return false; }
	@Override public boolean isCellState(BlockState state) { return state.getValue(CELL); }
	@Override protected BlockState cellStateFor(int rx, int ry, int rz, Direction facing, int shape) {
		// shape is ignored: every cell uses the same state
		return defaultBlockState().setValue(CELL, true).setValue(FACING, facing);
	}
	@Override public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Only the core carries a block entity; cells stay plain blocks.
		if (isCellState(state)) return null;
		return new BroofBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.BROOF).items();
	}

	// Full-cube outline for interaction, but no collision.
	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Shapes.block();
	}
	@Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Shapes.empty();
	}

	// Cell clicks resolve to the owning core; core clicks use the core directly.
	@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// coreOfAny can return null when no core is found; the click then passes.
		BlockPos core = isCellState(state) ? MultiblockSurface.coreOfAny(level, pos) : pos;
		if (core == null) return InteractionResult.PASS;
		// A core in an unloaded chunk also passes instead of being acted on.
		BlockState coreState = ChunkUtil.blockStateIfLoaded(level, core);
		return coreState == null ? InteractionResult.PASS : useAtCore(coreState, level, core, player, hit);
	}

	/**
	 * A cell goes to the folded-cell handler and returns, so the core's removal logic never runs
	 * for a cell position.
	 */
	@Override protected void removedAt(BlockState state, ServerLevel level, BlockPos pos, boolean isMoving) {
		if (isCellState(state)) {
			foldedCellRemoved(level, pos, isMoving);
			return;
		}
		super.removedAt(state, level, pos, isMoving);
	}

	// Breaking a cell with drops enabled drops the core's resources at the cell.
	@Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Only on the server, and only when the player neither suppresses drops nor fails the
		// harvest check. The core's state and block entity supply the loot, which spawns at the
		// broken cell. getDrops gives nothing for a cell, so the loot is not dropped twice.
		if (isCellState(state) && level instanceof ServerLevel sl
				&& !player.preventsBlockDrops() && Platform.canHarvestBlock(level, pos, state, player)) {
			BlockPos core = MultiblockSurface.coreOfAny(level, pos);
			if (core != null && ChunkUtil.blockEntityIfLoaded(level, core) instanceof BroofBlockEntity bbe) {
				Block.dropResources(bbe.getBlockState(), sl, pos, bbe, player, player.getMainHandItem());
			}
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> drops) {
		// A blast on a cell is redirected to the core.
		if (isCellState(state)) {
			BlockPos core = MultiblockSurface.coreOfAny(level, pos);
			// With no loaded core, or a core holding something other than a BroofBlockEntity, the
			// blast on the cell has no effect.
			if (core != null && ChunkUtil.blockEntityIfLoaded(level, core) instanceof BroofBlockEntity bbe) {
				super.onExplosionHit(bbe.getBlockState(), level, core, explosion, drops);
			}
		} else {
			super.onExplosionHit(state, level, pos, explosion, drops);
		}
	}

	// Cells drop no loot of their own.
	@Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		return isCellState(state) ? List.of() : super.getDrops(state, params);
	}

	/**
	 * Cell or core, any block of the structure resolves through coreOfAny; null when no core is
	 * found.
	 */
	@Override public @Nullable BlockPos rigidStructureCore(Level level, BlockPos pos) {
		return MultiblockSurface.coreOfAny(level, pos);
	}
}
