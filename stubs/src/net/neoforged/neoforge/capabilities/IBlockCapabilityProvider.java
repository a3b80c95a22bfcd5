// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.IBlockCapabilityProvider, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Answers a block capability for the block at a position, or null. */
@FunctionalInterface
public interface IBlockCapabilityProvider<T, C> {
    @Nullable T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
}
