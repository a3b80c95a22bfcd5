// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.CoreComponentBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import com.hbm.inventory.BlockMenus;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A DFC component (emitter, receiver, injector, stabilizer), facing any of six ways. */
public class CoreComponentBlock extends Block implements TickingEntityBlock, CapabilityBlock, SectionGeometryProvider, LookOverlayProvider {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public enum Kind {
        EMITTER,
        RECEIVER,
        INJECTOR,
        STABILIZER
    }

    private final Kind kind;

    public CoreComponentBlock(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return switch (kind) {
            case EMITTER -> new DfcEmitterBlockEntity(pos, state);
            case RECEIVER -> new DfcReceiverBlockEntity(pos, state);
            case INJECTOR -> new DfcInjectorBlockEntity(pos, state);
            case STABILIZER -> new DfcStabilizerBlockEntity(pos, state);
        };
    }

    /** Using the component with an empty hand opens its block entity's menu. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof MenuProvider menu)) return InteractionResult.PASS;
        if (!level.isClientSide()) BlockMenus.open(player, menu);
        return InteractionResult.SUCCESS;
    }

    public MachineCaps caps() {
        return switch (kind) {
            // The emitter also gives out what its sending tanks hold (the spent coolant).
            case EMITTER -> MachineCaps.of(ModBlockEntities.CORE_EMITTER).powerIn().fluidIn().fluidOut();
            case RECEIVER -> MachineCaps.of(ModBlockEntities.CORE_RECEIVER).powerOut().fluidIn();
            case INJECTOR -> MachineCaps.of(ModBlockEntities.CORE_INJECTOR).fluidIn().items();
            case STABILIZER -> MachineCaps.of(ModBlockEntities.CORE_STABILIZER).powerIn();
        };
    }

    public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
        info.title(getName());
    }
}
