// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockFootprint, written from the addon's callers.
package com.hbm.blocks.multiblock;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The cells a multiblock occupies around its core, for one facing. */
public final class MultiblockFootprint {
    private MultiblockFootprint() {
    }

    /** Whether the state in the world fits the expected cell state (null expects any cell). */
    public static boolean matches(BlockState actual, @Nullable BlockState expected) {
        return expected == null ? MultiblockSurface.isFoldedCell(actual) || actual.getBlock() instanceof MultiblockCoreBlock
                : actual.is(expected.getBlock());
    }

    /** The cell offsets from the core (packed BlockPos) and the state expected at each. */
    public static final class Layout {
        public final long[] offsets;
        public final @Nullable BlockState[] states;

        public Layout(long[] offsets, @Nullable BlockState[] states) {
            this.offsets = offsets;
            this.states = states;
        }

        public boolean contains(int dx, int dy, int dz) {
            long packed = BlockPos.asLong(dx, dy, dz);
            for (long offset : offsets) if (offset == packed) return true;
            return false;
        }

        /** Every cell position of the structure whose core is at {@code origin}. */
        public void visit(BlockPos origin, Consumer<BlockPos> action) {
            for (long offset : offsets) action.accept(origin.offset(BlockPos.of(offset)));
        }

        /** The layout turned from north to the facing. */
        Layout rotated(Direction facing) {
            long[] turned = new long[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                BlockPos cell = BlockPos.of(offsets[i]);
                int x = cell.getX();
                int z = cell.getZ();
                turned[i] = switch (facing) {
                    case SOUTH -> BlockPos.asLong(-x, cell.getY(), -z);
                    case WEST -> BlockPos.asLong(z, cell.getY(), -x);
                    case EAST -> BlockPos.asLong(-z, cell.getY(), x);
                    default -> offsets[i];
                };
            }
            return new Layout(turned, states.clone());
        }
    }
}
