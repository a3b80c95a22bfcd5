// Stand-in for Minecraft: net.minecraft.core.dispenser.DefaultDispenseItemBehavior, written from the addon's callers.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;

/** What a dispenser does with an item: by default it throws one out of its front. */
public class DefaultDispenseItemBehavior {
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        // Unlike the game, no dispense sound or smoke animation follows.
        return execute(source, stack);
    }

    /** Throws one item out of the front; returns what stays in the dispenser. */
    protected ItemStack execute(BlockSource source, ItemStack stack) {
        spawnItem(source.level(), stack.split(1), source);
        return stack;
    }

    /** Uses up one item; the remainder takes its place, or is thrown out when items are left. */
    protected ItemStack consumeWithRemainder(BlockSource source, ItemStack stack, ItemStack remainder) {
        stack.shrink(1);
        if (stack.isEmpty()) return remainder;
        // The game first tries to put the remainder into the dispenser's own slots; here it is
        // always thrown out.
        spawnItem(source.level(), remainder, source);
        return stack;
    }

    private static void spawnItem(Level level, ItemStack stack, BlockSource source) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        double x = source.pos().getX() + 0.5 + 0.7 * facing.getStepX();
        double y = source.pos().getY() + 0.5 + 0.7 * facing.getStepY() - (facing.getAxis() == Direction.Axis.Y ? 0.125 : 0.15625);
        double z = source.pos().getZ() + 0.5 + 0.7 * facing.getStepZ();
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDeltaMovement(facing.getStepX() * 0.2, 0.2, facing.getStepZ() * 0.2);
        level.addFreshEntity(item);
    }
}
