/*
 * Changes the texture the launch pad visual resolves for an item, substituting the custom nuke
 * missile texture when that item is asked for.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.flywheel.LaunchPadVisual;
import com.cytavo.blocks.bomb.CustomNukeMissileContent;
import com.cytavo.items.CursedItems;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Supplies the custom nuke missile's texture on the launch pad; other items keep the stock result.

@Mixin(value = LaunchPadVisual.class,remap = false)
public abstract class MixinLaunchPadVisual {
	/**
	 * The stock textureFor lookup runs first, and its result, which may be null, arrives as
	 * original.
	 */
	@ModifyReturnValue(method = "textureFor", at = @At("TAIL"))
	private static @Nullable Identifier cytavo$customNuke(@Nullable Identifier original, Item item) {
		// The item is compared by identity against the registered item instance, so only that
		// exact item gets the custom texture.
		return item == CursedItems.MISSILE_CUSTOMNUKE.get() ? CustomNukeMissileContent.TEXTURE : original;
	}
}
