/*
 * Stores the smoke scale, which scale(float) saves and sends to clients. On each client tick it
 * calls the CLIENT_SMOKE hook when the game time is a multiple of INTERVAL. Loading restores the
 * scale, falling back to 1.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blockentity.BlockEntityTicks;
import com.cytavo.blockentity.ClientSyncedBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Smoke source left on top of a melted-down RBMK. The scale follows the size of the reactor; the
 * client puffs a smoke particle of that size every few ticks.
 */
public final class RBMKSmokeBlockEntity extends ClientSyncedBlockEntity implements BlockEntityTicks {
	/**
	 * Throws until the client side replaces it; only tickClient calls it.
	 */
	public static Consumer<RBMKSmokeBlockEntity> CLIENT_SMOKE = reactor -> {
		// Reaching this means a client tick ran before the hook was replaced.
		throw new IllegalStateException("RBMK smoke client particles not installed");
	};
	/** Ticks between two puffs. */
	private static final int INTERVAL = 5;

	/** A hand-placed block smokes at scale 1 until a meltdown sets its size. */
	private float scale = 1F;

	public RBMKSmokeBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.PRIBRIS_SMOKE.get(), position, state);
	}

	public float scale() {
		return scale;
	}

	public void scale(float value) {
		scale = value;
		changedAndSent();
	}

	@Override
	public void tickClient() {
		// Ticks 0, 5, 10 and so on puff, so all smoke blocks in a level puff on the same ticks.
		if (level.getGameTime() % INTERVAL == 0) CLIENT_SMOKE.accept(this);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putFloat("scale", scale);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A save without scale loads as 1, the hand-placed default.
		scale = input.getFloatOr("scale", 1F);
	}
}
