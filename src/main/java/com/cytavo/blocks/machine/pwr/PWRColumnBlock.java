/*
 * Base block for vertical reactor columns of fuel or control rods. Blocks of the same Kind count
 * as one column. STACKED marks every block that has a same-family block above it, which leaves
 * only the topmost block unstacked. top and height walk the column up and down through loaded
 * chunks and give up with null or 0 when they reach an unloaded one. stack keeps STACKED current
 * on placement, on neighbour changes and on block-entity load, and the flag in turn sets the
 * topology and neutron flag bits.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

public abstract class PWRColumnBlock extends PWRComponentBlock {
    public enum Kind { FUEL, CONTROL }
    /**
     * True when the block directly above belongs to the same family. A column of three therefore
     * has two stacked blocks under one unstacked top.
     */
    public static final BooleanProperty STACKED = BooleanProperty.create("stacked");
    public final Kind kind;
    public final boolean modern;
    protected PWRColumnBlock(Properties properties, Kind kind, boolean modern) {
        super(properties);
        this.kind = kind;
        this.modern = modern;
        registerDefaultState(stateDefinition.any().setValue(STACKED,false));
    }
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
        builder.add(STACKED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // If the chunk above is not loaded, the state is null and the block is placed unstacked.
        // stack corrects it later.
        BlockState state = ChunkUtil.blockStateIfLoaded(context.getLevel(),context.getClickedPos().above());
        return defaultBlockState().setValue(STACKED, state != null && sameFamily(state));
    }
    /**
     * Matches on Kind alone. Any PWRColumnBlock subclass counts, whatever its modern flag.
     */
    public boolean sameFamily(BlockState state) {
        return state.getBlock() instanceof PWRColumnBlock other && other.kind == kind;
    }
    /**
     * Walks upward while the family continues. For a column at y=10..12, a call from y=10 returns
     * y=12. It returns null if it meets an unloaded block first, and it stops at the world's top
     * bound.
     */
    public @Nullable BlockPos top(Level level,BlockPos position) {
        BlockPos current = position;
        while (level.isInWorldBounds(current.above())) {
            BlockState above = ChunkUtil.blockStateIfLoaded(level,current.above());
            if (above == null) return null;
            if (!sameFamily(above)) return current;
            current = current.above();
        }
        return current;
    }
    /**
     * Counts downward from the given top. For blocks at y=10..12 with top y=12 it returns 3. It
     * returns 0 if an unloaded block is reached, and callers read 0 as unknown.
     */
    public int height(Level level,BlockPos top) {
        int height = 1;
        BlockPos current = top.below();
        while (level.isInWorldBounds(current)) {
            BlockState below = ChunkUtil.blockStateIfLoaded(level,current);
            if (below == null) return 0;
            if (!sameFamily(below)) break;
            height++;
            current = current.below();
        }
        return height;
    }
    private void stack(Level level,BlockPos position) {
        if (!(level instanceof ServerLevel)) return;
        BlockState self = ChunkUtil.blockStateIfLoaded(level,position);
        if (self == null || !self.is(this)) return;
        // Above the world's top bound is treated as air, so the block becomes unstacked.
        BlockState above = !level.isInWorldBounds(position.above()) ? Blocks.AIR.defaultBlockState() : ChunkUtil.blockStateIfLoaded(level,position.above());
        if (above == null) return;
        // A same-family neighbour of a different block, such as the other modern variant, is not
        // allowed above. This block is broken with drops instead.
        if (sameFamily(above) && !above.is(this)) {
            level.destroyBlock(position,true);
            return;
        }
        boolean stacked = sameFamily(above);
        // Writing only on change means a state that already matches sends out no further neighbour
        // updates.
        if (self.getValue(STACKED) != stacked) level.setBlock(position,self.setValue(STACKED,stacked),Block.UPDATE_ALL);
    }

    @Override
    protected void onPlace(BlockState state,Level level,BlockPos position,BlockState oldState,boolean movedByPiston) {
        stack(level,position);
        super.onPlace(state,level,position,oldState,movedByPiston);
    }

    @Override
    protected void neighborChanged(BlockState state,Level level,BlockPos position,Block neighborBlock,@Nullable Orientation orientation,boolean movedByPiston) {
        stack(level,position);
        super.neighborChanged(state,level,position,neighborBlock,orientation,movedByPiston);
    }

    @Override
    public void hbm$blockEntityLoaded(ServerLevel level,BlockEntity entity) {
        stack(level,entity.getBlockPos());
        // stack may have destroyed the block, so nothing more runs for a removed entity.
        if (entity.isRemoved()) return;
        // Refreshes the entity's cached state, because stack may just have flipped STACKED.
        entity.setBlockState(ChunkUtil.blockStateIfLoaded(level,entity.getBlockPos()));
        super.hbm$blockEntityLoaded(level,entity);
    }

    @Override
    public int pwrTopologyFlags(BlockState state) {
        // Bit 0x100 is always set, plus 2 for fuel or 4 for control, plus 192 only on an unstacked
        // top. For example, an unstacked fuel top gives 0x100|2|192 = 0x1C2, and a stacked control
        // block gives 0x104.
        int channelSide = kind == Kind.FUEL ? 2 : 4;
        return 0x100 | channelSide | (state.getValue(STACKED) ? 0 : 192);
    }

    @Override
    public int pwrNeutronFlags(BlockState state) {
        // For example, an unstacked control top gives 2|32 = 34, and a stacked fuel block gives 1.
        return (kind == Kind.FUEL ? 1 : 2)
                | (state.getValue(STACKED) ? 0 : 32);
    }
}
