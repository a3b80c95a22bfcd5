/*
 * The control-rod column block. Only the unstacked top holds a PWRControlBlockEntity, and every
 * block in the column reaches it through owner, which uses top. A name tag renames the owner's
 * rods. A screwdriver moves the owner's target position in quarter-block steps that are clamped to
 * the range 0..1. The look overlay shows the current insertion in metres along with the owner's
 * rod name and status.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class PWRControlBlock extends PWRColumnBlock implements ToolInteractionHandler {
    public PWRControlBlock(Properties properties,boolean modern) {
        super(properties,Kind.CONTROL,modern);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos position,BlockState state) {
        // Only the top block of a column gets a block entity, so all column state lives there.
        return state.getValue(STACKED) ? null : new PWRControlBlockEntity(CursedBlockEntities.LWR_CONTROL.get(),position,state);
    }

    /**
     * Returns null if the column reaches into an unloaded chunk or the top block holds no control
     * entity.
     */
    private @Nullable PWRControlBlockEntity owner(Level level,BlockPos position) {
        BlockPos top = top(level,position);
        if (top == null) return null;
        return ChunkUtil.blockEntityIfLoaded(level,top) instanceof PWRControlBlockEntity control ? control : null;
    }

    /**
     * Renames the column's rods after the name tag used on it.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack,BlockState state,Level level,BlockPos position,Player player,InteractionHand hand,BlockHitResult hit) {
        if (!stack.is(Items.NAME_TAG)) return InteractionResult.PASS;
        PWRControlBlockEntity owner = owner(level,position);
        if (owner == null) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            Component custom = stack.get(DataComponents.CUSTOM_NAME);
            // A tag with no custom name resets the name to "00.Unsorted". Renaming and the sound
            // happen only on the server, but both sides return SUCCESS.
            owner.rename(custom == null ? "00.Unsorted" : custom.getString());
            level.playSound(null,owner.getBlockPos(),ModSounds.TECH_BLEEP.get(),SoundSource.BLOCKS,1,1);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Sneaking lowers the rods; each step moves them by {@code 1/4 / height}
     * of the column, a quarter block whatever the column height.
     */
    @Override
    public boolean onToolUse(Level level,Player player,BlockPos position,@Nullable Direction side,Vec3 hit,ToolType tool) {
        if (tool != ToolType.SCREWDRIVER) return false;
        PWRControlBlockEntity owner = owner(level,position);
        // A screwdriver used on a column with no owner still returns true.
        if (owner == null) return true;
        if (level.isClientSide()) return true;
        int height = height(level,owner.getBlockPos());
        // A height of 0 means part of the column is in an unloaded chunk, so the position is left
        // unchanged.
        if (height == 0) return false;
		// For example, height 4 with target 0.5: sneaking gives 0.5 - 0.25/4 = 0.4375, and
		// otherwise 0.5625. The result is clamped to 0..1.
		double target = Math.clamp(owner.targetPosition() + (player.isShiftKeyDown() ? -1/4D : 1/4D) / height, 0, 1);
        // At a bound the clamp leaves the target as it was, so no change is made and no sound
        // plays.
        if (target == owner.targetPosition()) return false;
        owner.target(target);
        level.playSound(null,owner.getBlockPos(),ModSounds.LOCK_OPEN.get(),SoundSource.BLOCKS,0.5f,1f);
        return true;
    }

    @Override
    public void buildLookOverlay(Level level,BlockPos position,LookOverlay info) {
        PWRControlBlockEntity owner = owner(level,position);
        // Without an owner the overlay shows nothing at all, not even a title, unlike the base
        // component overlay.
        if (owner == null) return;
        info.title(getName(),0xFF55FF,0x3F153F);
        // Converts the position fraction to metres of column. For example, 0.4375 × 4 = 1.75 is
        // shown as "1.75".
        info.row(Component.translatable("cytavo.pwr.control.metres",String.format(Locale.ROOT,"%.2f",owner.pwrControlPosition() * owner.height())),0xFFFF55);
        for (Component line : TooltipStyle.lines(Component.translatable("tile.lwr_control.overlay.desc1"))) info.row(line);
        info.row(Component.literal(owner.rodName()),0x555555);
        for (Component line : TooltipStyle.lines(Component.translatable("tile.lwr_control.overlay.desc2"))) info.row(line);
        info.row(owner.statusText());
        if (owner.rescueAvailable()) info.row(Component.translatable("cytavo.pwr.recovery.drain"),0xFFAA00);
    }
}
