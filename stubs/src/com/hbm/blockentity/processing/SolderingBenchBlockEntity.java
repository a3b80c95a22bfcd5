// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.SolderingBenchBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.cytavo.blockentity.machine.FabricationMachine;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.sound.SoundHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The soldering bench: six input slots (0..5), output slot 6. The stand-in has no soldering table, so no
 * inputs make a job and it stays idle.
 */
public class SolderingBenchBlockEntity extends FabricationBlockEntity implements FabricationMachine {
    private static final int[] INPUTS = {0, 1, 2, 3, 4, 5};

    public SolderingBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLDERING_STATION.get(), pos, state, 7);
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
        return 6;
    }

    public long getMaxPower() {
        return 100_000L;
    }

    // ----- injected by the addon (plain bodies) -----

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
