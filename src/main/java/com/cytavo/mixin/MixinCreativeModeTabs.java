/*
 * Notifies CreativeTabDiagnostics after vanilla has rebuilt the creative tab contents.
 */
package com.cytavo.mixin;

import com.cytavo.client.CreativeTabDiagnostics;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Notify tab diagnostics whenever the creative tab contents were rebuilt. */
@Mixin(CreativeModeTabs.class)
public abstract class MixinCreativeModeTabs {

	@Inject(method = "tryRebuildTabContents", at = @At("RETURN"))
	private static void cytavo$membership(
		FeatureFlagSet flags,
		boolean cachedSearchTabs,
		HolderLookup.Provider registries,
		CallbackInfoReturnable<Boolean> callback
	) {
		// The rebuild method's boolean result is read at return, and diagnostics are notified only
		// when it is true; calls returning false are ignored.
		if (callback.getReturnValue())
			CreativeTabDiagnostics.rebuilt();
	}
}
