// Stand-in for the host mod (com.hbm): com.hbm.explosion.SoliniumBlockConversion, written from the addon's callers.
package com.hbm.explosion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** What solinium does to a block: the claimed converters are asked in order; the first that handles it wins. */
public final class SoliniumBlockConversion {
    private static final List<Converter> CLAIMED = new CopyOnWriteArrayList<>();

    private SoliniumBlockConversion() {
    }

    @FunctionalInterface
    public interface Converter {
        /** Converts the block at pos; true when it handled it. */
        boolean convert(Level level, BlockPos pos, BlockState original);
    }

    public static void claim(Converter converter) {
        CLAIMED.add(converter);
    }

    /** Converts the block with the first claimed converter that handles it; false when none did. */
    public static boolean convert(Level level, BlockPos pos, BlockState original) {
        for (Converter converter : CLAIMED)
            if (converter.convert(level, pos, original)) return true;
        return false;
    }
}
