package com.cytavo.blockentity;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Tagged-fluid sink for testing: takes any fluid from every side into one tank and keeps it. It
 * cannot be drained.
 */
public final class DebugFluidTankBlockEntity extends MachineBlockEntity implements NativeFluidEndpoint, SyncUnitSchema {
	public static final int CAPACITY = 64_000;
	public final TaggedFluidTank tank = new TaggedFluidTank(CAPACITY, this::tankChanged);
	/**
	 * Built on the first lookup, since the capability factory is installed after registration.
	 */
	private @Nullable Storage<FluidVariant> store;

	public DebugFluidTankBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.TEST_FF_TANK.get(), pos, state, 0);
	}

	private void tankChanged() {
		markChanged();
		syncUnitsChanged(3, 1L);
	}

	@Override
	public void tickServer() {
		networkPackNTTracking();
	}

	@Override
	public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction side) {
		if (store == null) store = CursedTaggedFluidCapabilities.create(tank, true, false, fluid -> true);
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
