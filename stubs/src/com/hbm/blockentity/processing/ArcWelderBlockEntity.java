// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.ArcWelderBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.cytavo.blockentity.machine.FabricationMachine;
import com.cytavo.blockentity.machine.WetWelder;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.sound.SoundHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The arc welder: three input slots (0..2), output slot 3. The stand-in has no welding table, so no
 * inputs make a job and it stays idle.
 */
public class ArcWelderBlockEntity extends FabricationBlockEntity implements WetWelder, FabricationMachine {
    private static final int[] INPUTS = {0, 1, 2};

    public ArcWelderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARC_WELDER.get(), pos, state, 4);
    }

    public void tickServer() {
        tickFabrication();
        networkPackNT(25);
    }

    protected @Nullable Job match() {
        return null;
    }

    protected int[] inputSlots() {
        return INPUTS;
    }

    protected int outputSlot() {
        return 3;
    }

    public long getMaxPower() {
        return 2_000_000L;
    }

    // ----- injected by the addon (plain bodies) -----

    public boolean cytavo$waterNearby() {
        return false;
    }

    public void cytavo$waterNearby(boolean nearby) {
    }

    public @Nullable SoundHandle cytavo$fabricationAudio() {
        return null;
    }

    public void cytavo$fabricationAudio(@Nullable SoundHandle handle) {
    }

    public boolean cytavo$fabricationTail() {
        return false;
    }

    public void cytavo$fabricationTail(boolean value) {
    }
}
