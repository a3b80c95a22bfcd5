/*
 * Gives DFC emitters, receivers, stabilizers and injectors a target position that can be changed,
 * plus state for client audio. The target defaults to the neighbouring block in the FACING
 * direction, is saved under cytavo_target, and reaches clients as sync unit 17. syncUnitMask
 * advertises that unit, and writeSyncUnit and readSyncUnit handle it before the base code runs.
 * Changing the target through dfc$target also turns the block to face it and flags the unit for
 * resync. The last core reached and the latest core sample are kept here too. Removal clears the
 * core link and stops any sound.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.PeerLink;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcAudioOwner;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.client.DfcClientComponentTick;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {DfcEmitterBlockEntity.class,DfcReceiverBlockEntity.class,DfcStabilizerBlockEntity.class,DfcInjectorBlockEntity.class},remap = false)
abstract class MixinCoreTargets extends MachineBlockEntity implements DfcTarget, DfcAudioOwner {
	// Bit index of the target in the sync unit mask, where 1L << 17 is 131072; it must not collide
	// with a unit the base classes use.
	@Unique private static final int CYTAVO_TARGET_UNIT = 17;
	@Unique private BlockPos cytavo$target = BlockPos.ZERO;
	@Unique private final PeerLink<DfcChamberBlockEntity> cytavo$targetCore = new PeerLink<>();
	// Volatile, so a sample stored on one thread is visible to readers on another.
	@Unique private volatile CoreSample cytavo$coreSample = CoreSample.NONE;
	@Unique private SoundHandle cytavo$sound;
	protected MixinCoreTargets(BlockEntityType<?> type,BlockPos pos,BlockState state,int capacity) {super((BlockEntityType)type,pos,state,capacity);}

	@Inject(method = "<init>", at = @At("TAIL"))
	private void cytavo$initialTarget(CallbackInfo ci) {
		// Uses the block state at construction. For example, a component facing north at (0,64,0)
		// starts out targeting (0,64,-1).
		cytavo$target = this.worldPosition.relative(getBlockState().getValue(CoreComponentBlock.FACING));
	}

	@Override public BlockPos dfc$target() { return this.cytavo$target; }
	@Override public void dfc$target(BlockPos pos) {
		// Aiming a component at its own position throws instead of storing the target.
		if (this.worldPosition.equals(pos)) throw new IllegalArgumentException("DFC component cannot target itself");
		// An unchanged target returns here, so no change mark, block update or sync is issued.
		if (this.cytavo$target.equals(pos)) return;
		this.cytavo$target = pos.immutable();
		markChanged();
		if (this.level != null) {
			BlockState state = getBlockState();
			// DfcAiming.front picks the facing toward the new target, and the block state is
			// rewritten only when that differs from the current FACING.
			Direction facing = DfcAiming.front(this.worldPosition,pos);
			if (state.getValue(CoreComponentBlock.FACING) != facing)
				this.level.setBlock(this.worldPosition,state.setValue(CoreComponentBlock.FACING,facing),Block.UPDATE_CLIENTS);
		}
		// Flags only bit 17 as changed, then pushes the update to tracking clients.
		syncUnitsChanged(-1,1L << CYTAVO_TARGET_UNIT);
		networkPackNTTracking();
	}
	@Override public @Nullable DfcChamberBlockEntity dfc$lastCore() { return this.cytavo$targetCore.get(); }
	@Override public void dfc$lastCore(@Nullable DfcChamberBlockEntity core) { this.cytavo$targetCore.set(core); }
	@Override public CoreSample dfc$coreSample() { return this.cytavo$coreSample; }
	@Override public void dfc$coreSample(CoreSample sample) { this.cytavo$coreSample = sample; }

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$saveTarget(ValueOutput output,CallbackInfo ci) {
		output.putLong("cytavo_target",this.cytavo$target.asLong());
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$loadTarget(ValueInput input,CallbackInfo ci) {
		// Saves without the key fall back to the FACING neighbour, the same default the
		// constructor sets. A stored position equal to the component's own is rejected, matching
		// the setter's rule.
		this.cytavo$target = BlockPos.of(input.getLongOr("cytavo_target",this.worldPosition.relative(this.getBlockState().getValue(CoreComponentBlock.FACING)).asLong()));
		if (this.cytavo$target.equals(this.worldPosition))
			throw new IllegalArgumentException("Saved DFC target is its own component");
	}

	// Adds bit 17 to whatever mask the base class returns, so the target is always among the
	// advertised units.
	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cytavo$targetMask(long mask) { return mask | (1L << CYTAVO_TARGET_UNIT); }
	// Unit 17 is written here as one long and the base writer is cancelled, while other units fall
	// through to the base code; readSyncUnit mirrors this exactly.
	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$writeTarget(int unit,ByteBuf buf,CallbackInfo ci) {
		if (unit == CYTAVO_TARGET_UNIT) {
			buf.writeLong(this.cytavo$target.asLong());
			ci.cancel();
		}
	}
	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$readTarget(int unit,ByteBuf buf,CallbackInfo ci) {
		if (unit == CYTAVO_TARGET_UNIT) {
			this.cytavo$target = BlockPos.of(buf.readLong());
			// After a new target arrives, sendBlockUpdated is called with the unchanged state so
			// the client refreshes the block.
			if (this.level != null) this.level.sendBlockUpdated(this.worldPosition,getBlockState(),getBlockState(),Block.UPDATE_CLIENTS);
			ci.cancel();
		}
	}

	// Stays -1 until a sound kind is stored.
	@Unique private int cytavo$soundKind = -1;
	@Override public SoundHandle dfc$sound() { return this.cytavo$sound; }
	@Override public void dfc$sound(SoundHandle sound) { this.cytavo$sound = sound; }
	@Override public int dfc$soundKind() { return this.cytavo$soundKind; }
	@Override public void dfc$soundKind(int kind) { this.cytavo$soundKind = kind; }

	// Client ticks do nothing unless the DFC runtime is enabled.
	@Override public void tickClient() {if (DfcRuntimeData.enabled()) DfcClientComponentTick.tick(this);}

	@Override public void setRemoved() {
		// The core link and sound are released before super.setRemoved, so a removed component
		// holds no core reference and leaves no sound playing.
		this.cytavo$targetCore.set(null);
		if (this.cytavo$sound != null) this.cytavo$sound.stop();
		super.setRemoved();
	}
}
