/*
 * Plain block carrying an integer contamination property. Subclasses change the property and the
 * default through two overridable hooks, which the constructor and the state definition both read.
 */
package com.cytavo.blocks.generic;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Waste block with a 0..6 contamination property. */
public class CursedWasteBlock extends Block {
    public static final IntegerProperty CONTAMINATION =
            IntegerProperty.create("contamination", 0, 6);

    public CursedWasteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is set to minimum(); it must lie within contaminationProperty()'s range, or
        // setValue throws during construction.
        registerDefaultState(stateDefinition.any().setValue(contaminationProperty(), minimum()));
    }

    protected IntegerProperty contaminationProperty() { return CONTAMINATION; }
    protected int minimum() { return 0; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The Block constructor calls this before any subclass fields are assigned, so
        // contaminationProperty() must return a static constant.
        builder.add(contaminationProperty());
    }
}
