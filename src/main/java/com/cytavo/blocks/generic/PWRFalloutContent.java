/*
 * Builds the block state for fallout-contaminated ground: the flag picks waste mycelium or waste
 * earth, and the grade is written into the contamination property.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.WasteEarthBlock;

import net.minecraft.world.level.block.state.BlockState;

/** Picks the contaminated ground block for reactor fallout. */
public final class PWRFalloutContent {
    private PWRFalloutContent() {}

    public static BlockState state(boolean mycelium, int grade) {
        WasteEarthBlock base = mycelium ? ModBlocks.WASTE_MYCELIUM.get() : ModBlocks.WASTE_EARTH.get();
        return base.defaultBlockState().setValue(CursedWasteBlock.CONTAMINATION, grade);
    }
}
