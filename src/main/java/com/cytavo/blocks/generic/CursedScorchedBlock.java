/*
 * Waste block whose contamination property is restricted to 2..6 and defaults to 2.
 */
package com.cytavo.blocks.generic;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Scorched earth: a waste block whose contamination starts at 2. */
public final class CursedScorchedBlock extends CursedWasteBlock {
    /**
     * This separate property replaces the parent's 0..6 one in the state definition, so levels 0
     * and 1 cannot exist for this block.
     */
    public static final IntegerProperty CONTAMINATION =
            IntegerProperty.create("contamination", 2, 6);

    public CursedScorchedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    /**
     * These overrides run from the parent constructor, so they may only return static values.
     */
    @Override protected IntegerProperty contaminationProperty() { return CONTAMINATION; }
    @Override protected int minimum() { return 2; }
}
