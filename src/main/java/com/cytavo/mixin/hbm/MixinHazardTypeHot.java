/*
 * Before a hot hazard updates, sends advisor warning 0 to a server player. The player must be out
 * of creative mode, the level must be positive, hot must not be disabled, the player must be out
 * of water and rain, and the player must not be shielded by a reacher. The original onUpdate still
 * runs in every case.
 */
package com.cytavo.mixin.hbm;

import com.hbm.config.BalanceConfig;
import com.hbm.data.RadiationData;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.type.HazardTypeHot;
import com.cytavo.hazard.CursedAdvisorWarnings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HazardTypeHot.class)
public abstract class MixinHazardTypeHot {
	@Inject(method = "onUpdate",at = @At("HEAD"))
	private void advisor$hot(LivingEntity target,float level,ItemStack stack,CallbackInfo ci) {
		if (!(target instanceof ServerPlayer player)) return;
		if (player.isCreative()) return;
		// Written as !(level > 0f), so zero, negative and NaN levels all return.
		if (!(level > 0f)) return;
		if (RadiationData.DISABLE_HOT.get()) return;
		if (target.isInWaterOrRain()) return;
		// A reacher suppresses the warning only while enable528 is off; with it on, the warning
		// fires regardless.
		if (!BalanceConfig.enable528 && HazardHelper.isHoldingReacher(target)) return;
		CursedAdvisorWarnings.emit(player,0);
	}
}
