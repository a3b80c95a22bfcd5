// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.SirenBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.items.machine.CassetteItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The siren: its block entity plays the cassette in it while powered. */
public class SirenBlock extends Block implements TickingEntityBlock {
    public SirenBlock(Properties properties) {
        super(properties);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.SIREN.get().create(pos, state);
    }

    /** Using the siren with a cassette in hand puts one into its empty slot. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof CassetteItem) || !(level.getBlockEntity(pos) instanceof SirenBlockEntity siren) || !siren.getItem(0).isEmpty())
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!level.isClientSide()) siren.setItem(0, stack.split(1));
        return InteractionResult.SUCCESS;
    }
}
