// Stand-in for the host mod (com.hbm): com.hbm.items.tool.WeaponSpecialItem, written from the addon's callers.
package com.hbm.items.tool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A special weapon (the shimmer sledge) used on blocks: sneaking, it launches the clicked block away (it is
 * broken); otherwise it cleaves a 3×3 face around it.
 */
public class WeaponSpecialItem extends Item {
    public WeaponSpecialItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel)) return InteractionResult.SUCCESS;
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) launch(context);
        else cleave(context);
        return InteractionResult.SUCCESS;
    }

    private static void launch(UseOnContext context) {
        ((ServerLevel) context.getLevel()).destroyBlock(context.getClickedPos(), true);
    }

    private static void cleave(UseOnContext context) {
        ServerLevel level = (ServerLevel) context.getLevel();
        BlockPos center = context.getClickedPos();
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++) {
                BlockPos pos = switch (context.getClickedFace().getAxis()) {
                    case X -> center.offset(0, a, b);
                    case Y -> center.offset(a, 0, b);
                    case Z -> center.offset(a, b, 0);
                };
                if (!level.getBlockState(pos).isAir() && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0)
                    level.destroyBlock(pos, true);
            }
    }
}
