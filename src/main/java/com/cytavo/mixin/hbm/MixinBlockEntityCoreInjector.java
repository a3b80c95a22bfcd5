/*
 * Hooks the head of the DFC injector block entity's createMenu. While DfcRuntimeData.enabled() is
 * on, the addon's menu becomes the return value and the original method is cancelled; otherwise
 * the original menu is built as usual.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.inventory.container.DfcInjectorMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Opens the addon's injector menu while the Cursed DFC is enabled. */
@Mixin(value = DfcInjectorBlockEntity.class, remap = false)
abstract class MixinBlockEntityCoreInjector {
	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
	private void cytavo$menu(int syncId,Inventory inventory,Player player,CallbackInfoReturnable<AbstractContainerMenu> cir) {
		// The check runs on every menu open, so toggling the switch changes which menu the next
		// open gets; the cast through Object reaches the injector that this code runs as.
		if (DfcRuntimeData.enabled())
			cir.setReturnValue(new DfcInjectorMenu(syncId,inventory,(DfcInjectorBlockEntity)(Object)this));
	}
}
