// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockGeometryCellBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A cell whose shape comes from the structure's geometry; door cells open and close. */
public class MultiblockGeometryCellBlock extends MultiblockCellBlock {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    private final CellBuckets.Geometry geometry;

    public MultiblockGeometryCellBlock(CellBuckets.Geometry geometry, Properties properties) {
        super(geometry.plain(), properties);
        this.geometry = geometry;
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    public CellBuckets.Geometry geometry() {
        return geometry;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    /** Opens or shuts the cell, if it is a geometry cell of the core's structure. */
    public static void setCellOpen(Level level, BlockPos cell, BlockPos core, boolean open) {
        BlockState state = level.getBlockState(cell);
        if (!(state.getBlock() instanceof MultiblockGeometryCellBlock) || state.getValue(OPEN) == open) return;
        BlockPos owner = MultiblockSurface.coreOfAny(level, cell, state);
        if (owner != null && !owner.equals(core)) return;
        level.setBlock(cell, state.setValue(OPEN, open), Block.UPDATE_ALL);
    }
}
