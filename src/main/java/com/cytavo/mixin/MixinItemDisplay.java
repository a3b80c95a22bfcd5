package com.cytavo.mixin;

import com.hbm.items.weapon.sedna.GunTimers;
import com.cytavo.items.weapon.AMRifleItem;

import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Server-side item displays receive a save snapshot of an AM rifle stack instead of the stack itself. */
@Mixin(Display.ItemDisplay.class)
public abstract class MixinItemDisplay {

	/**
	 * The argument is swapped at HEAD, before the display stores it. Client-side displays keep the
	 * stack exactly as passed.
	 */
	@ModifyVariable(method = "setItemStack", at = @At("HEAD"), argsOnly = true)
	private ItemStack cytavo$snapshotFan(ItemStack source) {
		return source.getItem() instanceof AMRifleItem && !((Display.ItemDisplay) (Object) this).level().isClientSide() ? GunTimers.forSave(source) : source;
	}
}
