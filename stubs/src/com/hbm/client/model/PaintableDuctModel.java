// Stand-in for the host mod (com.hbm): com.hbm.client.model.PaintableDuctModel, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Ducts painted with another block's model. */
public final class PaintableDuctModel {
    private PaintableDuctModel() {
    }

    public static final class Baked {
        private Baked() {
        }

        /** The tint the paint block would have at pos for the tint index. */
        public static int camoTint(BlockState paint, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
            // Always -1 here, ignoring the paint block, level, position and tint index, where the
            // host gives the paint block's tint.
            return -1;
        }
    }
}
