/*
 * Holds the light's dye colour through the dyed base and a start tick for the rotor animation,
 * exposed by animationStart(). The tick is set at construction and is reset by setBlockState only
 * when POWERED turns from false to true.
 */
package com.cytavo.blockentity.machine;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.DyedBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.SpinnyLightBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The spinny light's dye colour, red at first, and the tick its rotor started turning. The start
 * tick is local to each side.
 */
public final class SpinnyLightBlockEntity extends DyedBlockEntity {
	/**
	 * Tick (GameTime.ticks()) at which the light was last switched on, so every light starts its
	 * turn at angle 0 when powered.
	 */
	private long animationStart = GameTime.ticks();

	public SpinnyLightBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.SPINNY_LIGHT.get(), position, state, DyeColor.RED);
	}

	public long animationStart() {
		return animationStart;
	}

	/**
	 * A switch from unpowered to powered restarts the rotor's turn.
	 */
	@Override
	public void setBlockState(BlockState state) {
		// The old value must be read before super swaps the new state in, or the rising edge could
		// not be seen.
		boolean was = getBlockState().getValue(SpinnyLightBlock.POWERED);
		super.setBlockState(state);
		if (!was && state.getValue(SpinnyLightBlock.POWERED))
			animationStart = GameTime.ticks();
	}
}
