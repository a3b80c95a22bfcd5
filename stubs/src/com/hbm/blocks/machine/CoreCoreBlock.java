// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.CoreCoreBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.inventory.BlockMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The DFC core block (its chamber block entity holds the reaction). */
public class CoreCoreBlock extends Block implements TickingEntityBlock {
    public CoreCoreBlock(Properties properties) {
        super(properties);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DfcChamberBlockEntity(pos, state);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DfcChamberBlockEntity core)) return InteractionResult.PASS;
        if (!level.isClientSide()) BlockMenus.open(player, core);
        return InteractionResult.SUCCESS;
    }
}
