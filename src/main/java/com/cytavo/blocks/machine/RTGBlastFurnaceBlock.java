/*
 * A horizontally facing machine block that adds a LIT flag to its parent's state, creates an
 * RTGBlastFurnaceBlockEntity and exposes item capabilities for the MACHINE_DIFURNACE_RTG block
 * entity type. On the client, animateTick checks LIT to decide whether to draw smoke and flame
 * just outside the front face and now and then play a crackle.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.machine.HorizontalMachineBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class RTGBlastFurnaceBlock extends HorizontalMachineBlock implements CapabilityBlock {
public static final BooleanProperty LIT = BlockStateProperties.LIT;

public RTGBlastFurnaceBlock(BlockBehaviour.Properties props) {
	super(props);
	this.registerDefaultState(this.defaultBlockState().setValue(LIT, false));
}

@Override
protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	// Calling super keeps the parent's properties, including FACING, which animateTick reads.
	// Without it, getValue(FACING) would throw for an unregistered property.
	super.createBlockStateDefinition(builder);
	builder.add(LIT);
}

@Override
public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
	return new RTGBlastFurnaceBlockEntity(pos, state);
}

@Override
public MachineCaps caps() {
	return MachineCaps.of(CursedBlockEntities.MACHINE_DIFURNACE_RTG).items();
}

@Override
public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
	if (!state.getValue(LIT)) return;
	double x = pos.getX() + 0.5;
	// The height is random within the bottom 6/16 of the block. For example, nextDouble 0.5 gives
	// 0.1875 above the base.
	double y = pos.getY() + random.nextDouble() * 6.0 / 16.0;
	double z = pos.getZ() + 0.5;
	// The sideways spread along the face ranges from -0.3 to 0.3.
	double offset = random.nextDouble() * 0.6 - 0.3;
	// About one animation tick in ten plays the crackle.
	if (random.nextDouble() < 0.1) {
		level.playLocalSound(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
			SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 1.0f, 1.0f, false);
	}
	Direction facing = state.getValue(FACING);
	// On the X axis the particle is pushed 0.52 along X, just past the face at 0.5, and spread
	// along Z. Otherwise it is pushed along Z and spread along X. For example, facing east puts x
	// at the block's x plus 1.02.
	if (facing.getAxis() == Direction.Axis.X) {
		x += facing.getStepX() * 0.52;
		z += offset;
	} else {
		x += offset;
		z += facing.getStepZ() * 0.52;
	}
	level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0, 0.0, 0.0);
	level.addParticle(ParticleTypes.FLAME, x, y, z, 0.0, 0.0, 0.0);
}
}
