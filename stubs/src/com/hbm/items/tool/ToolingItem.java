// Stand-in for the host mod (com.hbm): com.hbm.items.tool.ToolingItem, written from the addon's callers.
package com.hbm.items.tool;

import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.interfaces.ToolTypeProvider;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** A machine tool (screwdriver, hand drill ...). */
public class ToolingItem extends Item implements ToolTypeProvider {
    private final ToolType type;

    public ToolingItem(Item.Properties properties, ToolType type) {
        super(properties);
        this.type = type;
    }

    public ToolType getToolType() {
        return type;
    }

    public ToolType getType(ItemStack stack) {
        return type;
    }

    /** Used on a block that handles tools: the block does what the tool does to it. */
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() != null
                && context.getLevel().getBlockState(context.getClickedPos()).getBlock() instanceof ToolInteractionHandler handler
                && handler.onToolUse(context.getLevel(), context.getPlayer(), context.getClickedPos(), context.getClickedFace(), context.getClickLocation(), type))
            return InteractionResult.SUCCESS;
        return InteractionResult.PASS;
    }
}
