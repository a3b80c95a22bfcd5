/*
 * Narrows the heating modes listed in a heatable fluid's details. describeDetails's call to
 * Mode.values() is redirected: it returns a fixed four-mode list while PWR content is enabled, and
 * the full enum list otherwise.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.trait.HeatableTrait;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = HeatableTrait.class,remap = false)
public abstract class MixinHeating {
	/**
	 * Heating modes listed in the tooltip while PWR content is enabled.
	 */
	private static final HeatableTrait.Mode[] CURSED_MODES = new HeatableTrait.Mode[]{HeatableTrait.Mode.BOILER,HeatableTrait.Mode.HEATEXCHANGER,HeatableTrait.Mode.ICF,HeatableTrait.Mode.PA};

	@Redirect(
			method = "describeDetails",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/inventory/fluid/trait/HeatableTrait$Mode;values()[Lcom/hbm/inventory/fluid/trait/HeatableTrait$Mode;"
			)
	)
	private HeatableTrait.Mode[] cytavo$pwrTooltipModes() {
		// PWRContentConfig.enabled() is checked on each describeDetails call rather than cached.
		// The same CURSED_MODES array is handed out every time.
		return PWRContentConfig.enabled() ? CURSED_MODES : HeatableTrait.Mode.values();
	}
}
