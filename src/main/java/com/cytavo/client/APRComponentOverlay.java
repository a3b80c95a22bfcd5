/*
 * Fills the look-at overlay for an unassembled APR hull block with the materials needed to
 * assemble it, only while the local player holds a torch-type tool. Each cost ingredient cycles
 * through the items it accepts using the level's clock, and an ingredient whose current display
 * stack is empty gets no row.
 */
package com.cytavo.client;

import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.ToolType;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.util.GameTime;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRComponentContent;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class APRComponentOverlay {

	private APRComponentOverlay() {
	}

	public static void build(Level level, BlockPos pos, LookOverlay info) {
		if (ToolType.getType(Minecraft.getInstance().player.getMainHandItem()) != ToolType.TORCH) return;
		BlockState state = level.getBlockState(pos);
		if (!state.is((Block) CursedBlocks.APR_COMPONENT.get())) return;
		// Only plain hull blocks get rows; assembled hulls and other component types return before
		// the title is set.
		if (state.getValue(APRComponentBlock.TYPE) != APRComponentBlock.Type.HULL) return;
		info.title(APRComponentContent.stack(APRComponentBlock.Type.HULL).getHoverName());
		info.row(Component.translatable("desc.tooling.requires"), 0xFFAA00);
		for (CountIngredient material : APRComponentBlock.assemblyCost()) {
			ItemStack display = material.extractForCyclingDisplay(GameTime.millis(level), 20);
			if (!display.isEmpty()) {
				info.row(Component.translatable("desc.tooling.material", display.getHoverName(), display.getCount()));
			}
		}
	}
}
