/*
 * Adds a scram latch to automatic RBMK control rods. While the latch is set, every server tick
 * forces the rod's target to 0 and runs the plain control-rod tick, skipping the automatic curve
 * logic. The latch is saved, synced to clients as unit 13 and added to console snapshots. Changes
 * to the rod's function, curve and pasted settings are routed through CursedRBMKParameters instead
 * of the original code, and its menu is replaced with CursedRBMKAutoMenu.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blockentity.machine.rbmk.ColumnSnapshot;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlBlockEntity;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKAutoControl;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKControlSnapshot;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKParameters;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RBMKControlAutoBlockEntity.class)
abstract class MixinBlockEntityRBMKControlAuto extends RBMKControlBlockEntity implements CursedRBMKAutoControl {
	/**
	 * Sync unit for the scram flag; its mask bit 1L << 13 equals the 8192 passed to
	 * syncUnitsChanged in the setter.
	 */
	@Unique private static final int CURSED_SCRAM_UNIT = 13;
	@Unique private boolean cursed$scrammed;
	protected MixinBlockEntityRBMKControlAuto(
		final BlockEntityType<?> type,
		final BlockPos pos,
		final BlockState state
	) { super(type, pos, state); }
	@Override public boolean cursed$scrammed() { return cursed$scrammed; }
	@Override public void cursed$scrammed(boolean scrammed) {
		// Setting the same value again returns early, so no redundant save mark or resync is
		// issued.
		if (cursed$scrammed == scrammed) return;
		cursed$scrammed = scrammed;
		this.markChanged();
		this.syncUnitsChanged(-1, 8192L);
	}
	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$holdScram(final CallbackInfo callback) {
		// When not scrammed, the original automatic tick runs untouched.
		if (!cursed$scrammed) return;
		if (target != 0.0) {
			// Goes through the synced setter for target and resyncs the units in mask 32 only when
			// the target actually changes.
			hbm$syncSet$RBMKControlBlockEntity$target(0.0);
			this.markChanged();
			this.syncUnitsChanged(-1, 32L);
		}
		// super.tickServer() is the plain control-rod tick, so the rod still moves toward target
		// 0; cancelling then stops the automatic curve from choosing a new target.
		super.tickServer();
		callback.cancel();
	}
	@Inject(method = "setFunction", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$function(final ControlCurve function, final CallbackInfo callback) {
		final var column = (RBMKControlAutoBlockEntity)(Object)this;
		// A new function is applied together with the column's current level and heat bounds, so
		// only the function changes.
		CursedRBMKParameters.apply(
			column, function.ordinal(),
			column.levelLower, column.levelUpper, column.heatLower, column.heatUpper
		);
		callback.cancel();
	}
	@Inject(method = "setCurve", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$curve(
		final double levelLower, final double levelUpper,
		final double heatLower, final double heatUpper,
		final CallbackInfo callback
	) {
		final var column = (RBMKControlAutoBlockEntity)(Object)this;
		// New curve bounds are applied with the column's current function, so only the bounds
		// change.
		CursedRBMKParameters.apply(
			column, column.function.ordinal(), levelLower, levelUpper, heatLower, heatUpper
		);
		callback.cancel();
	}
	@Inject(method = "pasteSettings", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$paste(
		final CompoundTag settings,
		final int version,
		final Level level,
		final Player player,
		final BlockPos pos,
		final CallbackInfo callback
	) {
		// All pasted values are taken from the settings tag by CursedRBMKParameters, and the
		// original paste logic never runs.
		CursedRBMKParameters.apply((RBMKControlAutoBlockEntity)(Object)this, settings);
		callback.cancel();
	}
	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cursed$save(final ValueOutput output, final CallbackInfo callback) {
		output.putBoolean("cursed_scrammed", cursed$scrammed);
	}
	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cursed$load(final ValueInput input, final CallbackInfo callback) {
		// Saves without the key load as not scrammed.
		cursed$scrammed = input.getBooleanOr("cursed_scrammed", false);
	}
	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cursed$mask(final long original) {
		return original | (1L << CURSED_SCRAM_UNIT);
	}
	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$write(
		final int unit,
		final ByteBuf data,
		final CallbackInfo callback
	) {
		// Units other than 13 pass through to the original sync code.
		if (unit != CURSED_SCRAM_UNIT) return;
		data.writeBoolean(cursed$scrammed);
		callback.cancel();
	}
	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$read(
		final int unit,
		final ByteBuf data,
		final CallbackInfo callback
	) {
		if (unit != CURSED_SCRAM_UNIT) return;
		cursed$scrammed = data.readBoolean();
		callback.cancel();
	}
	@Override
	public ColumnSnapshot getConsoleData(final ColumnSnapshot recyclable) {
		final ColumnSnapshot snapshot = super.getConsoleData(recyclable);
		((CursedRBMKControlSnapshot)snapshot).cursed$scrammed(cursed$scrammed);
		return snapshot;
	}
	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true, remap = false)
	private void cursed$menu(
		final int id,
		final Inventory inventory,
		final Player player,
		final CallbackInfoReturnable<AbstractContainerMenu> callback
	) {
		// Setting a return value on the cancellable callback makes createMenu return this menu
		// without running the original body.
		callback.setReturnValue(new CursedRBMKAutoMenu(
			id, inventory, (RBMKControlAutoBlockEntity)(Object)this
		));
	}
}
