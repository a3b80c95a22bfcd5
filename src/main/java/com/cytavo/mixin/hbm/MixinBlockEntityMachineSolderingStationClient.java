/*
 * Adds client-side fabrication effects to the soldering bench block entity. Each client tick is
 * handed to FabricationEffects.tick with the flag false. That helper keeps its per-machine state
 * here through the FabricationMachine accessors: a tail flag and the current sound handle. When
 * the block entity is removed, any held sound is stopped and cleared before the normal removal, so
 * no sound outlives the machine.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.processing.SolderingBenchBlockEntity;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.machine.FabricationMachine;
import com.cytavo.client.FabricationEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value=SolderingBenchBlockEntity.class,remap=false)
abstract class MixinBlockEntityMachineSolderingStationClient
extends MachineBlockEntity implements FabricationMachine {
    protected MixinBlockEntityMachineSolderingStationClient(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state, int inventorySize) {
        super(blockEntityType, pos, state, inventorySize);
    }

    @Override
    public void tickClient() {
        // Passes false, where the arc welder passes true; otherwise the two mixins behave the
        // same.
        FabricationEffects.tick(this,false);
    }
    @Unique private boolean cytavo$tail;
    @Override public boolean cytavo$fabricationTail() { return cytavo$tail; }
    @Override public void cytavo$fabricationTail(boolean val) { cytavo$tail = val; }
    @Override
    public void setRemoved() {
        // The sound is stopped and the field set to null before super.setRemoved, so the accessor
        // reports null afterwards instead of a stopped handle.
        if (cytavo$audio != null) {
            cytavo$audio.stop();
            cytavo$audio = null;
        }
        super.setRemoved();
    }
    /**
     * Null when no fabrication sound is held. It is written only by the setter below and by
     * setRemoved.
     */
    @Unique @org.jspecify.annotations.Nullable private SoundHandle cytavo$audio;
    @Override public @org.jspecify.annotations.Nullable SoundHandle cytavo$fabricationAudio() { return cytavo$audio; }
    @Override public void cytavo$fabricationAudio(@org.jspecify.annotations.Nullable SoundHandle h) { cytavo$audio = h; }
}
