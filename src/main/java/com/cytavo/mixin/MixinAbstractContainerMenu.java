/*
 * Caches, per container menu, the last stack and AMRifleState reported for each slot, so callers
 * can skip updates that have not changed. The arrays have one more entry than the menu has slots,
 * so slot -1 maps to index 0 and slot 3 to index 4. The HEAD injections call
 * AMRifleTicks.transferView to pass rifle view data from the outgoing stack to the incoming one
 * before setCarried, setItem or initializeContents replaces it.
 */
package com.cytavo.mixin;

import com.cytavo.items.weapon.AMRifleMenuCarrier;
import com.cytavo.items.weapon.AMRifleState;
import com.cytavo.items.weapon.AMRifleTicks;

import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class MixinAbstractContainerMenu implements AMRifleMenuCarrier {
	@Unique
	private ItemStack[] cytavo$menuStacks;

	@Unique
	private AMRifleState[] cytavo$menuFrames;

	@Override
	public boolean cytavo$amMenuChanged(int slot, ItemStack stack, AMRifleState state) {
		// When the slot count changes, both arrays are reallocated, which drops every cached
		// entry.
		int size = ((AbstractContainerMenu) (Object) this).slots.size() + 1;
		if (this.cytavo$menuStacks == null || this.cytavo$menuStacks.length != size) {
			this.cytavo$menuStacks = new ItemStack[size];
			this.cytavo$menuFrames = new AMRifleState[size];
		}
		int index = slot + 1;
		// The stack is compared by identity but the state by equals, so a new stack object with an
		// equal state still counts as changed.
		if (this.cytavo$menuStacks[index] == stack && state.equals(this.cytavo$menuFrames[index]))
			return false;
		this.cytavo$menuStacks[index] = stack;
		this.cytavo$menuFrames[index] = state;
		return true;
	}

	@Override
	public void cytavo$amMenuClear(int slot) {
		// An empty cache has nothing to clear. A size mismatch resets everything rather than index
		// a stale array.
		if (this.cytavo$menuStacks == null)
			return;
		if (this.cytavo$menuStacks.length != ((AbstractContainerMenu) (Object) this).slots.size() + 1)
			this.cytavo$amMenuReset();
		else {
			this.cytavo$menuStacks[slot + 1] = null;
			this.cytavo$menuFrames[slot + 1] = null;
		}
	}

	@Override
	public void cytavo$amMenuReset() {
		this.cytavo$menuStacks = null;
		this.cytavo$menuFrames = null;
	}

	/**
	 * Runs at HEAD, so the old carried stack is still readable before it is replaced.
	 */
	@Inject(method = "setCarried", at = @At("HEAD"))
	private void cytavo$replaceCursor(ItemStack incoming, CallbackInfo ci) {
		AMRifleTicks.transferView(((AbstractContainerMenu) (Object) this).getCarried(), incoming);
	}

	@Inject(method = "setItem", at = @At("HEAD") )
	private void cytavo$replaceMenuSlot(int slot, int stateId, ItemStack incoming, CallbackInfo ci) {
		AMRifleTicks.transferView(((AbstractContainerMenu) (Object) this).getSlot(slot).getItem(), incoming);
	}

	@Inject(method = "initializeContents", at = @At("HEAD"))
	private void cytavo$replaceMenuContents(int stateId, List<ItemStack> incoming, ItemStack carried, CallbackInfo ci) {
		AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
		// Slot i's old stack hands over to incoming.get(i), so incoming needs at least one entry
		// per slot.
		for (int index = 0; index < menu.slots.size(); index++)
			AMRifleTicks.transferView(menu.getSlot(index).getItem(), incoming.get(index));
		AMRifleTicks.transferView(menu.getCarried(), carried);
	}
}
