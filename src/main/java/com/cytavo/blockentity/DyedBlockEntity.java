/*
 * Keeps one colour, which starts as the subclass's initial colour. color(next) changes it through
 * changedAndSent. The colour is stored as its dye id in both the saved data and the client update
 * data.
 */
package com.cytavo.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the dye colour of a block that dye recolours. The colour is saved with the block and sent
 * to clients.
 */
public abstract class DyedBlockEntity extends ClientSyncedBlockEntity {
	/**
	 * Kept as the fallback for when loaded data has no "color" entry.
	 */
	private final DyeColor initial;
	private DyeColor color;

	protected DyedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, DyeColor initial) {
		super(type, pos, state);
		this.initial = initial;
		this.color = initial;
	}

	public DyeColor color() {
		return color;
	}

	/**
	 * Recolours the block. An unchanged colour marks and sends nothing.
	 */
	public void color(DyeColor next) {
		// Enum constants compare by identity, so this check catches a repeat of the current
		// colour.
		if (next == color) return;
		color = next;
		changedAndSent();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("color", color.getId());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		color = DyeColor.byId(input.getIntOr("color", initial.getId()));
	}
}
