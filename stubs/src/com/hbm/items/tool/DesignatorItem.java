// Stand-in for the host mod (com.hbm): com.hbm.items.tool.DesignatorItem, written from the addon's callers.
package com.hbm.items.tool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.component.CustomData;

/** The target designator: used on a block, it stores that block's x and z as the launch target. */
public class DesignatorItem extends Item {
    public DesignatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        CustomData.update(DataComponents.CUSTOM_DATA, context.getItemInHand(), tag -> {
            tag.putInt("xCoord", pos.getX());
            tag.putInt("zCoord", pos.getZ());
        });
        return InteractionResult.CONSUME;
    }
}
