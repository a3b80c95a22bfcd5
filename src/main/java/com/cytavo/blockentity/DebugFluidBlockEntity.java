/*
 * Base class for the debug fluid blocks. Subclasses choose the capacity and whether the tank may
 * be filled or drained. This class connects the tank to saving, syncing and the fluid lookup.
 * Every tank change runs tankChanged, which marks the entity for saving and flags sync unit 0.
 * writeSyncUnit and readSyncUnit then carry the tank across and leave every other unit to the
 * superclass.
 */
package com.cytavo.blockentity;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A test block's one tagged-fluid tank, open to every side for insertion, extraction or both, saved
 * under "tank" and synced as unit 0.
 */
public abstract class DebugFluidBlockEntity extends MachineBlockEntity implements NativeFluidEndpoint, SyncUnitSchema {
	/**
	 * Any change to the tank marks sync unit 0, so the overlay's amount follows it.
	 */
	public final TaggedFluidTank tank;
	/**
	 * These flags say whether the store accepts insertion and extraction, and they are fixed for
	 * the life of the entity.
	 */
	private final boolean insert;
	private final boolean extract;
	/**
	 * Built on the first lookup, since the capability factory is installed after registration.
	 */
	private @Nullable Storage<FluidVariant> store;

	protected DebugFluidBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity, boolean insert, boolean extract) {
		super(type, pos, state, 0);
		tank = new TaggedFluidTank(capacity, this::tankChanged);
		this.insert = insert;
		this.extract = extract;
	}

	private void tankChanged() {
		markChanged();
		// 1L is the bit for unit 0, the unit this class adds in syncUnitMask.
		syncUnitsChanged(3, 1L);
	}

	@Override
	public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction side) {
		// The same store is returned for every position, state and side, and it accepts any fluid.
		if (store == null) store = CursedTaggedFluidCapabilities.create(tank, insert, extract, fluid -> true);
		return store;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		tank.save(output.child("tank"));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing "tank" child leaves the tank as it is.
		input.child("tank").ifPresent(tank::load);
	}

	@Override
	public long syncUnitMask() {
		// Adds unit 0 to whatever units the superclass syncs.
		return super.syncUnitMask() | 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		// Wraps the raw buffer with the level's registry access; readSyncUnit wraps it the same
		// way on the other end.
		if (unit == 0) tank.writeSync(new RegistryFriendlyByteBuf(output, level.registryAccess()));
		else super.writeSyncUnit(unit, output);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit == 0) tank.readSync(new RegistryFriendlyByteBuf(input, level.registryAccess()));
		else super.readSyncUnit(unit, input);
	}
}
