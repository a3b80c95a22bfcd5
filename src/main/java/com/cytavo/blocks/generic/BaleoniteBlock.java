/*
 * Defines a block with a heat level from 0 to 5 that emits radiation on each tick, sometimes cools
 * by one step, and harms living entities standing on it. It also defines a block item that stores
 * the heat level in its block-state component. stack(int) builds that item, and getCloneItemStack
 * uses it so that picking the block keeps its level. The item's display name picks a translation
 * key from the same component.
 */
package com.cytavo.blocks.generic;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.potion.HbmPotion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Baleonite: a radioactive block whose heat level slowly cools down;
 * irradiates and ignites the living things that walk on it.
 */
public final class BaleoniteBlock extends Block {
    /**
     * Level 0 is the default for both the placed block and the item.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 5);

    public BaleoniteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> states) {
        states.add(LEVEL);
    }

    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int heat = state.getValue(LEVEL);
        // Radiation grows linearly with heat, from 5 at level 0 to 30 at level 5.
        RadiationSystemNT.incrementRad(level, pos, 5f * (heat + 1));
        // The block cools by one level with a 1-in-30 chance per tick, and level 0 never changes.
        // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
        if (heat>0 && random.nextInt(30) == 0)
            level.setBlock(pos, state.setValue(LEVEL, heat - 1), Block.UPDATE_CLIENTS);
    }

    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Random ticks run the same emission and cooling as tick.
        tick(state, level, pos, random);
    }

    @Override public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (!level.isClientSide() && entity instanceof LivingEntity living) {
            int heat = state.getValue(LEVEL);
            // The effect lasts 600 ticks. Its amplifier is heat + 2 up to level 4 and jumps to 22
            // at level 5; for example, level 3 gives 5.
            living.addEffect(new MobEffectInstance(HbmPotion.radiation(), 600, heat < 5 ? heat+2 : heat*4+2));
            // Only levels 3 and above set the entity on fire, for as many seconds as the level.
            if (heat>=3) entity.igniteForSeconds(heat);
        }
        super.stepOn(level, pos, state, entity);
    }

    public ItemStack stack(int heat) {
        ItemStack stack = new ItemStack(this);
        stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(LEVEL, heat));
        return stack;
    }

    @Override protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return stack(state.getValue(LEVEL));
    }

    public static final class Item extends BlockItem {
        public Item(BaleoniteBlock block, Properties properties) {
            super(block, properties.component(
                    DataComponents.BLOCK_STATE,
                    BlockItemStateProperties.EMPTY.with(LEVEL, 0)
            ));
        }

        @Override public Component getName(ItemStack stack) {
            Integer heat = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).get(LEVEL);
            // Level 0, or an item without the property, uses the base key. Any other level is
            // appended, so level 4 looks up the base key plus ".4".
            return Component.translatable(heat==null || heat==0 ? getDescriptionId() : (getDescriptionId() + "." + heat));
        }
    }
}
