// Stand-in for Minecraft: net.minecraft.core.dispenser.BlockSource, written from the addon's callers.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The dispenser that is dispensing: where it is and its state. */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state) {
}
