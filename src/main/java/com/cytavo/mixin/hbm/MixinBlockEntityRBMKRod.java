/*
 * Changes RBMK fuel-rod columns so that overheating is handled by the base column's damage
 * counter. The rod's own meltdown call is removed and its heat-limit check is redirected. Melting
 * a moderated column throws extra graphite debris. Clients also receive a glow profile byte as
 * sync unit 59 and a stricter "has fuel" flag as unit 6.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.data.MachineData;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.items.machine.RBMKRodItem;
import com.hbm.packet.SyncInventory;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKDamage;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKFuelColor;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RBMKRodBlockEntity.class)
abstract class MixinBlockEntityRBMKRod extends RBMKBaseBlockEntity implements CursedRBMKFuelColor {

	@Shadow public boolean hasRod;


	protected MixinBlockEntityRBMKRod(BlockEntityType<?> type, BlockPos position, BlockState state) {
		super(type, position, state, 1);
	}

	// A heavily damaged column reports a negative limit so the rod always counts as overheated
	@Redirect(method = "tickServer",at = @At(value = "INVOKE",target = "Lcom/hbm/blockentity/machine/rbmk/RBMKRodBlockEntity;maxHeat()D"),require = 1,remap = false)
	private double cursed$progressiveHeatLimit(RBMKRodBlockEntity rod) {
		// Damage is read through the CursedRBMKDamage interface added to the base column.
		if (((CursedRBMKDamage)rod).cursed$damage() > 1200)
			return -100;
		// With meltdowns enabled, the limit is infinite so the rod's own overheat check never
		// trips; with them disabled, the original maxHeat() is used, and the meltdown call it
		// guards does nothing either way.
		return MachineData.RBMK_DISABLE_MELTDOWNS.get() ? maxHeat() : Double.POSITIVE_INFINITY;
	}

	/**
	 * The rod's own meltdown call is replaced with nothing; the base column's damage counter
	 * triggers meltdown past 1200 instead.
	 */
	@Redirect(method = "tickServer",at = @At(value = "INVOKE",target = "Lcom/hbm/blockentity/machine/rbmk/RBMKRodBlockEntity;meltdown()V"),require = 1,remap = false)
	private void cursed$baseOwnsMeltdown(RBMKRodBlockEntity ignored) {
	}

	@Inject(method = "writeSyncUnit",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$validFuelFlag(int unit,ByteBuf data,CallbackInfo ci) {
		if (unit == 6) {
			// Unit 6 reports fuel only when hasRod is set and slot 0 really holds an RBMKRodItem.
			data.writeBoolean(hasRod && getItem(0).getItem() instanceof RBMKRodItem);
			ci.cancel();
		}
	}

	@Inject(method = "onMelt",at = @At("HEAD"),remap = false)
	private void cursed$extraModeratedGraphite(int meltSize,CallbackInfo ci) {
		if (isModerated()) {
			// A moderated column throws 2 or 3 extra graphite debris before the original melt
			// logic runs.
			int amount = 2+getLevel().getRandom().nextInt(2);
			for (int i = 0; i < amount; i++)
				spawnDebris(RBMKDebrisEntity.DebrisType.GRAPHITE);
		}
	}

	/**
	 * Client-side glow profile received on unit 59, always 0..4 once accepted.
	 */
	@Unique private int cursed$glowProfile;

	static {
		// Passes slot 0 and the same bit-59 mask used for the glow unit to SyncInventory.slots.
		SyncInventory.slots(MixinBlockEntityRBMKRod.class, new int[] { 0 },
				0x0800_0000_0000_0000L, false, false);
	}

	@Override public int cursed$glowProfile() {
		return cursed$glowProfile;
	}

	@ModifyReturnValue(method = "syncUnitMask",at = @At("RETURN"),remap = false)
	private long cursed$glowMask(long original) {
		return original | 0x0800_0000_0000_0000L;
	}

	@Inject(method = "writeSyncUnit",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$writeGlow(int unit,ByteBuf data,CallbackInfo ci) {
		if (unit == 59) {
			// The profile is worked out from the item in slot 0 each time the unit is written.
			data.writeByte(CursedRBMKFuelColor.profile(getItem(0)));
			ci.cancel();
		}
	}

	@Inject(method = "readSyncUnit",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$readGlow(int unit,ByteBuf data,CallbackInfo ci) {
		if (unit == 59) {
			// The byte is read unsigned, 0..255, and anything above 4 is rejected before it is
			// stored.
			int profile = data.readUnsignedByte();
			if (profile > 4)
				throw new IllegalArgumentException("Invalid RBMK glow profile " + profile);
			cursed$glowProfile = profile;
			ci.cancel();
		}
	}
}
