// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FlushFaces, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.NtmCapabilities;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Where a lane's fluid goes: the contacts (target position, the target's side entered) around a sender. */
@FunctionalInterface
public interface FlushFaces {
    interface Contacts {
        void contact(BlockPos target, Direction side);
    }

    void contacts(ServerLevel server, BlockPos position, Contacts out);

    /** The six neighbours of the sender's own block. */
    static FlushFaces sixFaces() {
        return (server, position, out) -> {
            for (Direction side : Direction.values()) out.contact(position.relative(side), side.getOpposite());
        };
    }

    /** The sender's own faces: a multiblock's outer faces that give fluid out, else the six sides. */
    static FlushFaces own() {
        return activePlane((cell, side) -> true);
    }

    /** A multiblock's outer fluid-out faces that pass the filter (the six sides for a single block). */
    static FlushFaces activePlane(BiPredicate<BlockPos, Direction> filter) {
        return (server, position, out) -> {
            BlockState state = server.getBlockState(position);
            if (state.getBlock() instanceof MultiblockCoreBlock core) {
                MultiblockSurface.forEachActiveFace(core, position, state.getValue(MultiblockCoreBlock.FACING), NtmCapabilities.CapRole.FLUID_OUT,
                        (cell, side) -> {
                            if (filter.test(cell, side)) out.contact(cell.relative(side), side.getOpposite());
                        });
                return;
            }
            for (Direction side : Direction.values())
                if (filter.test(position, side)) out.contact(position.relative(side), side.getOpposite());
        };
    }
}
