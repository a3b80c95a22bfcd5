package com.cytavo.blockentity;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Endless tagged-fluid source for testing: its tank is topped up with water every server tick and
 * can only be drained, from every side.
 */
public final class DebugFluidSourceBlockEntity extends MachineBlockEntity implements NativeFluidEndpoint, SyncUnitSchema {
	public static final int CAPACITY = 16_000;
	/**
	 * Any change to the tank marks sync unit 0, so the overlay's amount follows what was drained.
	 */
	public final TaggedFluidTank tank = new TaggedFluidTank(CAPACITY, this::tankChanged);
	/**
	 * Built on the first lookup, since the capability factory is installed after registration.
	 */
	private @Nullable Storage<FluidVariant> store;

	public DebugFluidSourceBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.TEST_FF_SOURCE.get(), pos, state, 0);
	}

	private void tankChanged() {
		markChanged();
		syncUnitsChanged(3, 1L);
	}

	@Override
	public void tickServer() {
		// Refilled to the brim with plain water whatever was drained since the last tick.
		TaggedFluidStack full = new TaggedFluidStack(Fluids.WATER, CAPACITY);
		if (!tank.contents().equals(full)) tank.replace(full);
		networkPackNTTracking();
	}

	@Override
	public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction side) {
		if (store == null) store = CursedTaggedFluidCapabilities.create(tank, false, true, fluid -> true);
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
		input.child("tank").ifPresent(tank::load);
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit == 0) tank.writeSync(new RegistryFriendlyByteBuf(output, level.registryAccess()));
		else super.writeSyncUnit(unit, output);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit == 0) tank.readSync(new RegistryFriendlyByteBuf(input, level.registryAccess()));
		else super.readSyncUnit(unit, input);
	}
}
