// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.storage.CrateBlock, written from the addon's callers.
package com.hbm.blocks.machine.storage;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.inventory.BlockMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A storage crate of some {@link CrateType}; using it opens it (for those allowed). */
public class CrateBlock extends Block implements TickingEntityBlock, ToolInteractionHandler {
    private final CrateType type;

    public CrateBlock(Properties properties, CrateType type) {
        super(properties);
        this.type = type;
        if (type == CrateType.TUNGSTEN) registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false));
    }

    public CrateType crateType() {
        return type;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.LIT);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type == CrateType.TUNGSTEN ? new CrateTungstenBlockEntity(pos, state) : new CrateBlockEntity(type, pos, state);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (!world.isClientSide() && world.getBlockEntity(pos) instanceof CrateBlockEntity crate && crate.canAccess(player)) {
            BlockMenus.open(player, crate);
            crate.releaseSpiders(player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Tools do nothing to a plain crate. */
    public boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool) {
        return false;
    }
}
