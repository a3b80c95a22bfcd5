/*
 * Adjusts the recipe viewer's data on return. The fixed pages are passed through
 * CursedRecipePages.apply, whose result replaces them, and the hidden-stack list gains every stack
 * from CursedViewerHiding.
 */
package com.cytavo.mixin.hbm;

import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;
import com.cytavo.integration.recipeviewer.CursedRecipePages;
import com.cytavo.integration.recipeviewer.CursedViewerHiding;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RecipePages.class)
public abstract class MixinRecipePages {
	@ModifyReturnValue(method = "fixed",at = @At("RETURN"))
	private static List<RecipePage<?>> cytavo$replacedPages(List<RecipePage<?>> pages) {
		return CursedRecipePages.apply(pages);
	}

	@ModifyReturnValue(method = "hiddenStacks", at = @At("RETURN"))
	private static List<ItemStack> cytavo$hiddenStacks(List<ItemStack> hidden) {
		// The returned list is added to in place, so it must accept addAll; an immutable list here
		// would throw UnsupportedOperationException.
		hidden.addAll(CursedViewerHiding.stacks());
		return hidden;
	}
}
