/*
 * Base block entity for DFC core components. It holds a persistent target position, a link to the
 * last-resolved core, the latest core sample and client sound state. The target starts as the
 * adjacent block in front; changing it rotates the block to face it and pushes sync unit 17 to
 * clients. The target is saved as a packed long, and loading rejects a target equal to the
 * component's own position. Removal clears the core link and stops any playing sound.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.PeerLink;
import com.cytavo.client.DfcClientComponentTick;
import com.cytavo.control.endpoint.BlockEntityControllable;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/// Common base for every direct core component: one block entity, one
/// persistent target and one menu, plus target sync and audio state.
public abstract class DfcTargetMachine extends MachineBlockEntity implements
		DfcTarget,
		MenuProvider,
		SyncUnitSchema,
		DfcAudioOwner,
		BlockEntityControllable{
	/**
	 * Never equal to `worldPosition`; the constructor, setter and loader each keep this.
	 */
	private BlockPos target;
	private final PeerLink<DfcChamberBlockEntity> core = new PeerLink<>();
	/**
	 * Volatile so that a replaced sample is visible to threads reading it.
	 */
	private volatile CoreSample coreSample = CoreSample.NONE;
	private SoundHandle cytavo$sound;

	protected DfcTargetMachine(BlockEntityType<?> type, BlockPos position, BlockState state, int size){
		super(type, position, state, size);
		// The default target is the neighbouring block the component faces.
		target = position.relative(state.getValue(CoreComponentBlock.FACING));
	}

	/// Looks up the core along the target line, remembers it and registers
	/// this component with it.
	protected @Nullable DfcChamberBlockEntity resolveCore(){
		// When DFC content is disabled, `found` is null, which also clears the stored link.
		DfcChamberBlockEntity found = DfcRuntimeData.enabled()
				? DfcAiming.core(level, worldPosition, target,
				DfcRuntimeData.COMPONENT_RANGE.get()) : null;
		core.set(found);
		if(found != null)
			found.dfc$component(worldPosition.asLong());
		return found;
	}
	@Override
	public BlockPos dfc$target(){return target;}
	@Override
	public void dfc$target(BlockPos value){
		if(worldPosition.equals(value))
			throw new IllegalArgumentException("DFC component cannot target itself");
		// An unchanged target skips the save mark, rotation and sync.
		if(target.equals(value)) return;
		// An immutable copy is stored so a mutable position passed in cannot change it later.
		target = value.immutable();
		markChanged();
		if(level != null){
			Direction front = DfcAiming.front(worldPosition, value);
			// The block is rotated only when its facing differs from the direction toward the new
			// target.
			if(getBlockState().getValue(CoreComponentBlock.FACING) != front)
				level.setBlock(worldPosition,
						getBlockState().setValue(CoreComponentBlock.FACING, front), Block.UPDATE_CLIENTS);
		}
		// mask bit of sync unit 17, the target
		syncUnitsChanged(-1, 0x20000L);
		networkPackNTTracking();
	}
	@Override
	public @Nullable DfcChamberBlockEntity dfc$lastCore(){
		return core.get();
	}
	@Override
	public void dfc$lastCore(@Nullable DfcChamberBlockEntity value){
		core.set(value);
	}

	@Override
	public CoreSample dfc$coreSample(){
		return coreSample;
	}

	@Override
	public void dfc$coreSample(CoreSample sample){
		coreSample = sample;
	}
	protected Component getDefaultName(){
		return getBlockState().getBlock().getName();
	}
	public Component getDisplayName(){
		return getName();
	}
	@Override
	protected void saveAdditional(ValueOutput output){
		super.saveAdditional(output);
		output.putLong("target", target.asLong());
	}
	@Override
	protected void loadAdditional(ValueInput input){
		super.loadAdditional(input);
		// A missing key keeps the constructor's default target.
		target = BlockPos.of(input.getLongOr("target", target.asLong()));
		if(target.equals(worldPosition))
			throw new IllegalArgumentException("Invalid saved DFC target");
	}
	@Override
	public long syncUnitMask(){
		// Adds bit 17 (1L<<17 = 0x20000) so the target is part of every sync.
		return super.syncUnitMask()|0x20000L;
	}
	@Override
	public void writeSyncUnit(int fieldUnit, ByteBuf buf){
		// Unit 17 carries the target as a packed long; all other units go to the superclass.
		if(fieldUnit == 17) buf.writeLong(target.asLong());
		else super.writeSyncUnit(fieldUnit, buf);
	}
	@Override
	public void readSyncUnit(int fieldUnit, ByteBuf buf){
		if(fieldUnit == 17){
			target = BlockPos.of(buf.readLong());
			// Triggers a client block update so views of the component refresh with the new
			// target.
			if(level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		} else super.readSyncUnit(fieldUnit, buf);
	}

	@Override public SoundHandle dfc$sound(){return cytavo$sound;}
	@Override public void dfc$sound(SoundHandle value){cytavo$sound = value;}

	/**
	 * -1 means no sound kind has been assigned yet.
	 */
	private int cytavo$soundKind = -1;

	@Override public int dfc$soundKind(){return cytavo$soundKind;}
	@Override public void dfc$soundKind(int value){cytavo$soundKind = value;}
	@Override
	public void tickClient(){
		if(DfcRuntimeData.enabled()) DfcClientComponentTick.tick(this);
	}
	@Override
	public void setRemoved(){
		// The core link is dropped and the sound stopped before the superclass finishes removal.
		core.set(null);
		if(cytavo$sound != null) cytavo$sound.stop();
		super.setRemoved();
	}
}
