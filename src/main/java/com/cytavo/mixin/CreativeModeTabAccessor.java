package com.cytavo.mixin;

import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a tab's private item generator, so the regex filter can list a tab's items without
 * building the tab itself.
 */
@Mixin(CreativeModeTab.class)
public interface CreativeModeTabAccessor {
	@Accessor("displayItemsGenerator")
	CreativeModeTab.DisplayItemsGenerator cytavo$displayItemsGenerator();
}
