package com.cytavo.blocks.machine.elevator;

import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/// An invisible, non-colliding light block kept alive by a powered elevator cabin.
///
/// Each scheduled tick it checks whether a powered cabin still sits at its position;
/// if not, it removes itself, else it re-schedules the check.
public final class ElevatorLightBlock extends Block {
	public ElevatorLightBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	/// Invisible.
	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	/// Intangible.
	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Shapes.empty();
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Shapes.empty();
	}

	/// Seeds the tick chain when the light is placed.
	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
		super.onPlace(state, level, pos, oldState, moving);
		// The first check runs 20 ticks after placement. The client never schedules ticks.
		if (!level.isClientSide()) level.scheduleTick(pos, this, 20);
	}

	/// True iff a cabin near `pos`, other than `except`, is powered and has its
	/// light position (1.5 blocks above its origin) at `pos`.
	private static boolean occupied(ServerLevel level, BlockPos pos, @Nullable ElevatorCabinEntity except) {
		// The box spans 5 blocks on each horizontal axis and y-2 to y+1. That is wide enough to
		// catch a cabin whose origin is 1.5 below the light.
		var box = new AABB(pos.getX() - 2, pos.getY() - 2, pos.getZ() - 2,
			pos.getX() + 3, pos.getY() + 1, pos.getZ() + 3);
		for (var cabin : level.getEntitiesOfClass(ElevatorCabinEntity.class, box)) {
			if (cabin == except) continue;
			if (!cabin.hasPower()) continue;
			// For example, a cabin at y 10.2 has its light at y 11.7, which is block y 11.
			if (BlockPos.containing(cabin.getX(), cabin.getY() + 1.5, cabin.getZ()).equals(pos)) return true;
		}
		return false;
	}

	/// Removes the light at `pos` right away, unless a cabin other than `except`
	/// still keeps it alive.
	public static void retire(ServerLevel level, BlockPos pos, ElevatorCabinEntity except) {
		var state = ChunkUtil.blockStateIfLoaded(level, pos);
		// Nothing happens when the chunk is unloaded or the block is no longer an elevator light.
		if (state == null || !state.is(CursedBlocks.ELEVATOR_LIGHT.get())) return;
		// `except` is left out so a departing cabin does not keep its own light alive. The light
		// stays only if another powered cabin still uses this spot.
		if (occupied(level, pos, except)) return;
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	/// Re-schedules itself while occupied, otherwise removes itself.
	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (occupied(level, pos, null)) {
			// While occupied, it checks again every 20 ticks; the first unoccupied check removes
			// it.
			level.scheduleTick(pos, this, 20);
		} else {
			// UPDATE_ALL notifies neighbours and sends the removal to clients.
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}
}
