/*
 * Asphalt block whose painted pattern is kept in the PATTERN state property. A click with an item
 * goes first to the shared paint routine in CursedAsphalts, and other interactions fall back to
 * the normal block handling. Rotating or mirroring remaps the pattern, and picking the block gives
 * plain asphalt.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Asphalt with a painted pattern stored in its block state. */
public final class PaintedAsphaltBlock extends Block {
    public static final EnumProperty<AsphaltPattern> PATTERN = EnumProperty.create("pattern", AsphaltPattern.class);

    public PaintedAsphaltBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Newly created blocks start with pattern E until they are painted.
        this.registerDefaultState(this.stateDefinition.any().setValue(PATTERN, AsphaltPattern.E));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult painted = CursedAsphalts.paint(stack, state, level, pos, hand, hit);
        // The paint result is returned only when painting consumed the action, so items that
        // cannot paint get the ordinary item-on-block handling.
        return painted.consumesAction() ? painted : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /**
     * The enum's own rotate and mirror remap the pattern, so painted markings turn with the block
     * when it is placed or transformed.
     */
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(PATTERN,state.getValue(PATTERN).rotate(rotation));
    }
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(PATTERN,state.getValue(PATTERN).mirror(mirror));
    }
    /** Picking the block yields plain asphalt. */
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(ModBlocks.ASPHALT.get());
    }
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering PATTERN here is what lets the constructor's default state set it.
        builder.add(PATTERN);
    }
}
