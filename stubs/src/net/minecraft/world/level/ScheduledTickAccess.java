// Stand-in for Minecraft: net.minecraft.world.level.ScheduledTickAccess, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Block ticks scheduled some game ticks ahead. */
public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);
}
