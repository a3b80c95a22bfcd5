/*
 * Keeps the wreck's original state and its scorch as one Display record synced to clients.
 * initialise replaces the record and sends it. Saving writes the original only when present, and
 * loading rebuilds the record from both keys.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blockentity.ClientSyncedBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Remembers what a PWR wreck block was before the blowout, and how scorched it is (0..7). The
 * block draws its skin and drops its fragments from the original; scorch sets the tint, the
 * particles and whether stepping on it burns.
 */
public final class PWRWreckBlockEntity extends ClientSyncedBlockEntity {
	/**
	 * Immutable, so renderers can keep the last one and compare it by equals. A wreck that was
	 * never initialised has no original and is not drawn.
	 */
	public record Display(@Nullable BlockState original, int scorch) {}

	/**
	 * Stays uninitialised until initialise or a load replaces it.
	 */
	private Display display = new Display(null, 0);

	public PWRWreckBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.LWRWRECK.get(), position, state);
	}

	public Display display() {
		return display;
	}

	/**
	 * A fresh record each time means a renderer holding the old one sees a difference by equals.
	 */
	public void initialise(@Nullable BlockState original, int scorch) {
		display = new Display(original, scorch);
		// Clients redraw the wreck from the new display.
		changedAndSent();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// A null original writes no key; on load the absent key reads back as null.
		if (display.original() != null) output.store("original", BlockState.CODEC, display.original());
		output.putInt("scorch", display.scorch());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A save without scorch loads as 0.
		display = new Display(input.read("original", BlockState.CODEC).orElse(null), input.getIntOr("scorch", 0));
	}
}
