/*
 * Holds per-player server state: a serial handshake for panel grants, a once-per-game-tick
 * backstab guard and the crater-aura flags, plus hooks that copy advisor history on respawn and
 * keep AM rifle menu state current. cytavo$panelGrant issues serials, and cytavo$consumePanelGrant
 * accepts them strictly one after another.
 */
package com.cytavo.mixin;

import com.cytavo.extprop.AdvisorPlayerState;
import com.cytavo.extprop.DigammaPlayerState;
import com.cytavo.items.weapon.AMRifleTicks;
import com.cytavo.world.CursedCraterAuraPlayer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class MixinServerPlayer implements DigammaPlayerState, CursedCraterAuraPlayer {
	/**
	 * Last serial issued; 0 means none, and grants never return it.
	 */
	@Unique private int cytavo$panelSerial;

	/**
	 * Last serial accepted by cytavo$consumePanelGrant.
	 */
	@Unique private int cytavo$acknowledgedPanel;
	@Override public int cytavo$panelGrant() {
		// Skips 0 when the int wraps: counting on from -1 gives 0, which is bumped to 1.
		if (++cytavo$panelSerial == 0)
			++cytavo$panelSerial;
		return cytavo$panelSerial;
	}
	@Override public boolean cytavo$consumePanelGrant(int serial) {
		// Nothing is pending when acknowledged equals issued, and serial 0 is never accepted.
		if (cytavo$acknowledgedPanel == cytavo$panelSerial || serial == 0)
			return false;
		// Only the serial right after the last accepted one passes: with 3 acknowledged and grants
		// up to 5, 4 is accepted but 5 is refused; after -1 the next is 1, matching panelGrant's
		// skip of 0.
		int accepted = cytavo$acknowledgedPanel + 1;
		if (accepted == 0)
			++accepted;
		if (serial != accepted)
			return false;
		cytavo$acknowledgedPanel = serial;
		return true;
	}
	/**
	 * Long.MIN_VALUE lets the first call at any real game time through.
	 */
	@Unique private long cytavo$lastBackstab = Long.MIN_VALUE;
	@Override public boolean cytavo$allowBackstab(long gameTime) {
		// Allows at most one backstab for each game time value.
		if (gameTime == cytavo$lastBackstab)
			return false;
		cytavo$lastBackstab = gameTime;
		return true;
	}

	/**
	 * Runs after vanilla's restoreFrom copy, then pulls advisor state from the old player object.
	 */
	@Inject(method = "restoreFrom", at = @At("TAIL"))
	private void advisor$restoreHistory(ServerPlayer original, boolean alive, CallbackInfo ci) {
		((AdvisorPlayerState) this).advisor$copyFrom(original);
	}

	/// Clears the AM rifle menu state before the menu is initialised.
	@Inject(method = "initMenu", at = @At("HEAD"))
	private void cytavo$resetMenuState(AbstractContainerMenu menu, CallbackInfo ci) {
		menu.cytavo$amMenuReset();
	}

	@Inject(method = "initMenu", at = @At("TAIL"))
	private void cytavo$initialMenuState(AbstractContainerMenu menu, CallbackInfo ci) {
		// After vanilla initialisation the menu gets its first AM rifle state; the tick hook below
		// refreshes it for whichever menu is open.
		AMRifleTicks.menu((ServerPlayer) (Object) this, menu);
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void cytavo$menuState(CallbackInfo ci) {
		var player = (ServerPlayer) (Object) this;
		AMRifleTicks.menu(player, player.containerMenu);
	}

	/**
	 * The dimension and allowed flag are set together by aura$published; clientReady is set only
	 * by aura$clientLoaded; aura$reset clears all three.
	 */
	@Unique private @Nullable Identifier cytavo$auraDimension;
	@Unique private boolean cytavo$auraAllowed;
	@Unique private boolean cytavo$auraClientReady;

	@Override public @Nullable Identifier aura$dimension() {
		return cytavo$auraDimension;
	}

	@Override public boolean aura$allowed() {
		return cytavo$auraAllowed;
	}

	@Override public boolean aura$clientReady() {
		return cytavo$auraClientReady;
	}

	@Override public void aura$clientLoaded() {
		cytavo$auraClientReady = true;
	}

	@Override public void aura$reset() {
		cytavo$auraDimension = null;
		cytavo$auraAllowed = false;
		cytavo$auraClientReady = false;
	}

	/**
	 * Leaves the client-ready flag untouched.
	 */
	@Override public void aura$published(@Nullable Identifier dimension, boolean allowed) {
		cytavo$auraDimension = dimension;
		cytavo$auraAllowed = allowed;
	}
}
