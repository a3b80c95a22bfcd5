/*
 * Runs an ore block that can catch fire and then acts as a fire source. On the server, any
 * neighbour change makes an unburnt block check its six sides for burning oily coal, balefire,
 * fire or lava, and each match schedules a delayed tick that sets BURNING. A burning block sets
 * entities that step on it alight, leaves fire when removed into air, and shows flame and smoke on
 * open faces. An explosion turns it into fire whether it was burning or not.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.ModBlocks;
import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

public final class OilyCoalBlock extends Block {
	public static final BooleanProperty BURNING = BooleanProperty.create("burning");

	public OilyCoalBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(BURNING, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BURNING);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos position, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
		// Burning blocks and client levels return at once, so only unburnt server blocks look for
		// igniters.
		if (state.getValue(BURNING) || !(level instanceof ServerLevel serverLevel))
			return;
		for (Direction face : Direction.VALUES) {
			// Unloaded neighbours are skipped and not read.
			BlockState neighbor = ChunkUtil.blockStateIfLoaded(level, position.relative(face));
			if (neighbor == null)
				continue;
			if (neighbor.is(this) && neighbor.getValue(BURNING)
				|| neighbor.is(ModBlocks.BALEFIRE.get()) || neighbor.is(Blocks.FIRE)
				|| neighbor.getFluidState().is(Fluids.LAVA) || neighbor.getFluidState().is(Fluids.FLOWING_LAVA))
				serverLevel.scheduleTick(position, this, serverLevel.getRandom().nextInt(20) + 2);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
		// The guard keeps a second scheduled tick from rewriting an already burning state.
		if (!state.getValue(BURNING))
			level.setBlock(position, state.setValue(BURNING, true), Block.UPDATE_ALL);
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos position, boolean movedByPiston) {
		// Fire is placed only if the position is now air, so a block that replaced the coal is
		// left alone.
		if (state.getValue(BURNING) && level.getBlockState(position).isAir())
			level.setBlock(position, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
		super.affectNeighborsAfterRemoval(state, level, position, movedByPiston);
	}

	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos position, BlockState state, boolean includeData) {
		return OilyCoalContent.stack(state.getValue(BURNING));
	}

	@Override
	public void wasExploded(ServerLevel level, BlockPos position, Explosion explosion) {
		// Fire is placed even when the block was not burning.
		level.setBlock(position, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Override
	public void stepOn(Level level, BlockPos position, BlockState state, Entity entity) {
		// Only burning blocks ignite entities, for three seconds.
		if (state.getValue(BURNING))
			entity.igniteForSeconds(3);
		super.stepOn(level, position, state, entity);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos position, RandomSource random) {
		if (!state.getValue(BURNING))
			return;
		for (Direction face : Direction.VALUES) {
			// The bottom face and any face blocked by a non-air block are skipped, so particles
			// show only on exposed top and side faces.
			if (face == Direction.DOWN || !level.getBlockState(position.relative(face)).isAir())
				continue;
			double x = position.getX() + .5F + face.getStepX() + random.nextDouble() - .5;
			double y = position.getY() + .5F + face.getStepY() + random.nextDouble() - .5;
			double z = position.getZ() + .5F + face.getStepZ() + random.nextDouble() - .5;
			if (face.getStepX() != 0)
				x = position.getX() + .5F + face.getStepX() * .5 + random.nextDouble() * .125 * face.getStepX();
			if (face.getStepY() != 0)
				y = position.getY() + .5F + face.getStepY() * .5 + random.nextDouble() * .125 * face.getStepY();
			if (face.getStepZ() != 0)
				z = position.getZ() + .5F + face.getStepZ() * .5 + random.nextDouble() * .125 * face.getStepZ();
			level.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0, 0);
			level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0, 0);
			// Each exposed face gets one flame, one still smoke and one smoke rising at 0.1.
			level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, .1, 0);
		}
	}
}
