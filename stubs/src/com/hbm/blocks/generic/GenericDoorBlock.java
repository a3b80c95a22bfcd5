// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.GenericDoorBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.hbm.blockentity.door.DoorType;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCellBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A door block of a {@link DoorType}: facing, and open once its door has opened; its footprint's cells are placed and removed with it. */
public abstract class GenericDoorBlock extends Block implements TickingEntityBlock, ToolInteractionHandler {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final DoorType type;
    private final boolean toggleByHand;

    protected GenericDoorBlock(Properties properties, DoorType type, boolean toggleByHand) {
        super(properties);
        this.type = type;
        this.toggleByHand = toggleByHand;
        registerDefaultState(stateDefinition.any().setValue(OPEN, false).setValue(FACING, Direction.NORTH));
    }

    public DoorType getDoorType() {
        return type;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN, FACING);
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The door's cells: its type's footprint around the core but the core, x along the facing, z to its clockwise side. */
    private void visitCells(BlockPos core, Direction facing, Consumer<BlockPos> action) {
        DoorType.Cells box = type.footprint;
        for (int x = box.x0(); x <= box.x1(); x++)
            for (int y = box.y0(); y <= box.y1(); y++)
                for (int z = box.z0(); z <= box.z1(); z++)
                    if (x != 0 || y != 0 || z != 0) action.accept(core.relative(facing, x).above(y).relative(facing.getClockWise(), z));
    }

    /** A placed door fills its free footprint with the plain cell block of its strength, recorded to the door. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        if (!(level instanceof ServerLevel server) || old.is(this)) return;
        MultiblockCellBlock cell = ModBlocks.plainCellOf(defaultDestroyTime(), explosionResistance);
        if (cell == null) return;
        visitCells(pos, state.getValue(FACING), at -> {
            if (!server.getBlockState(at).canBeReplaced()) return;
            MultiblockSurface.record(server, at.asLong(), pos.asLong());
            server.setBlock(at, cell.defaultBlockState(), Block.UPDATE_ALL);
        });
    }

    /** The door's cells go with it. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        visitCells(pos, state.getValue(FACING), at -> {
            if (pos.equals(MultiblockSurface.coreOfAny(level, at))) level.removeBlock(at, false);
        });
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!toggleByHand || !(level.getBlockEntity(pos) instanceof DoorBlockEntity door)) return InteractionResult.PASS;
        if (!level.isClientSide()) door.requestToggle(player);
        return InteractionResult.SUCCESS;
    }

    /** Tools do nothing to a plain door. */
    public boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool) {
        return false;
    }
}
