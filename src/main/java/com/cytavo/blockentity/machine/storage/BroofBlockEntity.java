package com.cytavo.blockentity.machine.storage;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.BroofMenu;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/** Storage block with six rows of nine slots that refuses nested containers. */
public final class BroofBlockEntity extends MachineBlockEntity implements MenuProvider {

	/**
	 * The same array instance is returned for every face and every block, so callers must not
	 * modify it.
	 */
	private static final int[] SLOTS = IntStream.range(0, 9 * 6).toArray();

	public BroofBlockEntity(BlockPos pos, BlockState state) {
		/* Six rows of nine slots. */
		super(CursedBlockEntities.BROOF.get(), pos, state, 9 * 6);
	}

	/** Every face exposes all slots. */
	public int[] getSlotsForFace(Direction side) {
		return SLOTS;
	}

	@Override
	public boolean canPlaceItem(int slot,ItemStack stack) {
		// Out-of-range slots are refused before the stack itself is checked.
		return slot >= 0 && slot < 9*6 && Platform.canFitInsideContainerItems(stack);
	}

	/**
	 * Extraction ignores the face; any slot from 0 to 53 may be taken from any side.
	 */
	public boolean canTakeItemThroughFace(int slot,ItemStack stack,Direction side) {
		return slot >= 0 && slot < 9*6;
	}

	@Override
	public void setItem(int slot,ItemStack stack) {
		// Empty stacks skip the check, so clearing a slot always succeeds; anything else that
		// fails throws rather than being refused quietly.
		if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack))
			/* Items that hold other items may not be stored here. */
			throw new IllegalArgumentException("Nested container in Broof storage");
		// Trims the caller's stack in place before it is compared or stored.
		stack.limitSize(getMaxStackSize(stack));
		ItemStack current = getItem(slot);
		// Passing the slot's own instance still reaches super.setItem, so in-place edits to that
		// stack are stored.
		if (current == stack || !ItemStack.matches(current,stack))
			/* An equal but distinct stack leaves the slot untouched. */
			super.setItem(slot,stack);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		// Contents must be loaded first so the scan below sees the saved items; a bad save aborts
		// loading instead of dropping the item.
		super.loadAdditional(input);
		/* Saved contents may not hold nested containers either. */
		for (int slot = 0;slot<9*6;slot++)
			if (!getItem(slot).isEmpty() && !Platform.canFitInsideContainerItems(getItem(slot)))
				throw new IllegalArgumentException("Nested container in saved Broof storage slot "+slot);
	}
	@Override public Component getDisplayName() { return CursedBlocks.BROOF.get().getName(); }
	@Override public AbstractContainerMenu createMenu(int id,Inventory inventory,Player player) { return new BroofMenu(id,inventory,this); }
}
