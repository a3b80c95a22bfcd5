/*
 * Lets an item supply its own blast product; an empty result leaves the other blast rules to
 * apply.
 */
package com.cytavo.blockentity.machine;

import net.minecraft.world.item.ItemStack;

public interface SolBlasterReprocessable {
	ItemStack reprocessingProduct(ItemStack input);
}
