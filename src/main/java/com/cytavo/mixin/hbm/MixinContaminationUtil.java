/*
 * Replaces the base Geiger readout, so CursedGeigerReport writes the report to the player instead
 * of printGeigerData.
 */
package com.cytavo.mixin.hbm;

import com.hbm.util.ContaminationUtil;
import com.cytavo.items.tool.CursedGeigerReport;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ContaminationUtil.class)
public abstract class MixinContaminationUtil {
	@Inject(method = "printGeigerData", at = @At("HEAD"), cancellable = true,remap = false)
	private static void cytavo$report(Player player,CallbackInfo ci) {
		CursedGeigerReport.report(player);
		// Cancelling after the report stops the base method's own readout from being printed as
		// well.
		ci.cancel();
	}
}
