// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidIdentifierItem, written from the addon's callers.
package com.hbm.items.machine;

import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.items.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.material.Fluid;

/**
 * The fluid identifier: names a fluid for machines (its FLUID_IDENTIFIER component), and used on a duct sets
 * the duct's fluid (sneaking: the whole run of connected ducts).
 */
public class FluidIdentifierItem extends Item {
    public FluidIdentifierItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockState(pos).getBlock() instanceof FluidDuctBlock duct)) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        Fluid fluid = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
            FluidPipeBlock.retypeRun(level, pos.asLong(), fluid);
        else if (!FluidPipeBlock.retypeNode(level, pos.asLong(), fluid))
            return InteractionResult.FAIL;
        FluidPipeBlock.refreshAround(level, pos);
        return InteractionResult.SUCCESS;
    }
}
