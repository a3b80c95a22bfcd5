/*
 * Gives the rad glasses item its own head-armor mask. Resolving a stack of that item returns one
 * shared whole-mesh mask on the goggles model with its own texture; any other stack falls through
 * to the original resolution.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.ArmorHeadRenderer;
import com.hbm.main.ResourceManager;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ArmorHeadRenderer.class, remap = false)
public abstract class MixinArmorHeadRenderer {
	/**
	 * Built on the first rad glasses lookup and reused for every later one.
	 */
	@Unique
	private static ArmorHeadRenderer.@Nullable Mask cytavo$radGlasses = null;
	@Inject(method = "resolve", at = @At("HEAD"), cancellable = true)
	private static void cytavo$radGlassesMask(ItemStack stack, CallbackInfoReturnable<ArmorHeadRenderer.Mask> cir) {
		// Identity check against the registered item, so only that exact item is handled.
		if (stack.getItem() != CursedItems.RADGLASSES.get()) return;
		if (cytavo$radGlasses == null)
			cytavo$radGlasses = new ArmorHeadRenderer.WholeMeshMask(
					ResourceManager.armor_goggles, Identifier.parse("cytavo:textures/armor/goggle_rad.png")
			);
		cir.setReturnValue(cytavo$radGlasses);
	}
}
