// Stand-in for the host mod (com.hbm): the part the DFC component block entities of com.hbm.blockentity.machine.dfc share, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.cytavo.blockentity.machine.dfc.DfcAudioOwner;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.sound.SoundHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The emitter, receiver, stabilizer and injector: the target, core link and sound state that the
 * addon's mixin (MixinCoreTargets) gives each of them. Plain bodies; at run time the mixin's replace them.
 */
public abstract class DfcComponentBlockEntity extends MachineBlockEntity implements DfcTarget, DfcAudioOwner {
    private BlockPos dfcTarget;
    private DfcChamberBlockEntity dfcLastCore;
    private DfcTarget.CoreSample dfcCoreSample = DfcTarget.CoreSample.NONE;
    private SoundHandle dfcSound;
    private int dfcSoundKind = -1;

    protected DfcComponentBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    public BlockPos dfc$target() {
        return dfcTarget;
    }

    public void dfc$target(BlockPos target) {
        dfcTarget = target;
    }

    public DfcChamberBlockEntity dfc$lastCore() {
        return dfcLastCore;
    }

    public void dfc$lastCore(DfcChamberBlockEntity core) {
        dfcLastCore = core;
    }

    public DfcTarget.CoreSample dfc$coreSample() {
        return dfcCoreSample;
    }

    public void dfc$coreSample(DfcTarget.CoreSample sample) {
        dfcCoreSample = sample;
    }

    public SoundHandle dfc$sound() {
        return dfcSound;
    }

    public void dfc$sound(SoundHandle sound) {
        dfcSound = sound;
    }

    public int dfc$soundKind() {
        return dfcSoundKind;
    }

    public void dfc$soundKind(int kind) {
        dfcSoundKind = kind;
    }
}
