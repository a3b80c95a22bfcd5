/*
 * Lets outside code mark a mouse press as handled by clearing the screen's click-tracking state.
 * This drops the last clicked slot, the double-click and skip-release flags, and any quick-craft
 * drag in progress, so the next click starts fresh.
 */
package com.cytavo.mixin;

import com.cytavo.client.FuzzyTankPressHistory;

import java.util.Set;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(AbstractContainerScreen.class)
public abstract class MixinAbstractContainerScreen implements FuzzyTankPressHistory {
	@Shadow
	private Slot lastClickSlot;

	@Shadow
	private boolean doubleclick;

	@Shadow
	private boolean skipNextRelease;

	@Shadow
	protected boolean isQuickCrafting;

	@Shadow @Final
	protected Set<Slot> quickCraftSlots;

	@Override
	public void fuzzy$handledPress() {
		this.lastClickSlot = null;
		this.doubleclick = false;
		this.skipNextRelease = false;
		this.isQuickCrafting = false;
		// The set is final, so it is emptied in place rather than replaced.
		this.quickCraftSlots.clear();
	}
}
