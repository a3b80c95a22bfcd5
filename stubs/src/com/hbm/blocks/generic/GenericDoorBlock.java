// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.GenericDoorBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.hbm.blockentity.door.DoorType;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

/** A door block of a {@link DoorType}: facing, and open once its door has opened. */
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
