/*
 * Keeps a placer name and an activation game time. placer sets both, active checks them against
 * the level's clock, and tickServer sets the block's LIT property to match on every tick. Both
 * values are saved and are also carried in the client update data through changedAndSent.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.BlockEntityTicks;
import com.cytavo.blockentity.ClientSyncedBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.MeteorDiverterBlock;
import com.cytavo.data.CursedWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A meteor diverter. It protects nothing until it has stood for the configured minimum time after a
 * player placed it; from then on it is active and lit. The placer's name and the activation tick are
 * saved and sent to clients for the look overlay.
 */
public final class MeteorDiverterBlockEntity extends ClientSyncedBlockEntity implements BlockEntityTicks {
	/**
	 * Empty while no player placed this diverter; such a diverter never activates.
	 */
	private String placerName = "";
	/**
	 * Game time at which the diverter becomes active.
	 */
	private long activation;

	public MeteorDiverterBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.METEOR_DIVERTER.get(), pos, state);
	}

	/**
	 * Records the placing player and starts the countdown from the current game time.
	 */
	public void placer(Player player) {
		// The name is stored as plain text when the block is placed, so a later rename of the
		// player does not change it.
		placerName = player.getName().getString();
		// Seconds become ticks at 20 per second: with 30 seconds configured and placement at game
		// time 1000, activation is 1600. The 20L makes the product a long. level must already be
		// set when this runs.
		activation = level.getGameTime() + CursedWorldData.DIVERTER_MIN_ALIVE_SECONDS.get() * 20L;
		changedAndSent();
	}

	public String placerName() {
		return placerName;
	}

	public long activation() {
		return activation;
	}

	/**
	 * Active once a player placed it and the countdown has run out; at exactly the activation tick
	 * it already counts.
	 */
	public boolean active(ServerLevel level) {
		// The empty-name check fails first, so an unplaced diverter stays inactive even though its
		// activation is 0.
		return !placerName.isEmpty() && level.getGameTime() >= activation;
	}

	@Override
	public void tickServer() {
		ServerLevel server = (ServerLevel) level;
		boolean lit = active(server);
		BlockState state = getBlockState();
		// The lamp follows the active flag; the state is written only when it flips.
		if (state.getValue(MeteorDiverterBlock.LIT) != lit)
			server.setBlock(worldPosition, state.setValue(MeteorDiverterBlock.LIT, lit), Block.UPDATE_ALL);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putString("placer", placerName);
		output.putLong("activation", activation);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Missing data gives an empty name and time 0, which reads as a diverter that no player
		// placed.
		placerName = input.getStringOr("placer", "");
		activation = input.getLongOr("activation", 0L);
	}
}
