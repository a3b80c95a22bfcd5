// Stand-in for Minecraft: net.minecraft.world.Containers, written from the addon's callers.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** Drops every stack of the container at the block position. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++)
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(slot));
    }

    /** Spawns the stack as item entities of 10 to 30 items each; the given stack ends up empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        while (!stack.isEmpty()) {
            // Every entity starts exactly at (x, y, z) with these speeds; the game spreads the
            // drops inside the block space and uses other speeds.
            ItemEntity entity = new ItemEntity(level, x, y, z, stack.split(random.nextInt(21) + 10));
            entity.setDeltaMovement(random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }
}
