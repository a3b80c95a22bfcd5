/*
 * Block entity for a one-way pump that pulls its selected fluid from the block behind it into a
 * 10,000-unit buffer and passes it forward to a native fluid store or the FF network. Four
 * neighbour caches are rebuilt on graph load and whenever the facing changes, and tickServer
 * drives transfer. The buffer is kept to the selected fluid by the storage filter, onTypeChanged
 * and the load check, and its changes sync as unit 1.
 */
package com.cytavo.blockentity.network;

import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.interfaces.LookOverlay;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.FFUtilityBlock;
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
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class FFPumpBlockEntity extends FFUtilityBlockEntity implements NativeFluidEndpoint, FFReceiver, FFProvider {
	/**
	 * Each tank change calls changed(1), which matches the sync unit that syncUnitMask adds and
	 * writeSyncUnit serialises.
	 */
	public final TaggedFluidTank buffer = new TaggedFluidTank(10_000, () -> changed(1));
	/**
	 * The filter calls fluidType() on each check, so it follows later changes of the selected
	 * fluid.
	 */
	private final Storage<FluidVariant> storage = CursedTaggedFluidCapabilities.create(buffer, true, true, f -> f == fluidType());
	/**
	 * All four caches are set only on a server level by the refresh methods, and transfer reads
	 * them, so onGraphLoad or onFacingChanged must run before the first tickServer.
	 */
	private @Nullable BlockLookupCache<Storage<FluidVariant>> nativeBehind;
	private @Nullable BlockLookupCache<Storage<FluidVariant>> nativeAhead;
	private BlockLookupCache<FFConductor> conductorBehind;
	private BlockLookupCache<FFConductor> conductorAhead;

	public FFPumpBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.FF_PUMP.get(), pos, state);
	}

	private BlockPos behind() { return worldPosition.relative(facing().getOpposite()); }
	private BlockPos ahead() { return worldPosition.relative(facing()); }

	public void refreshNativeNeighbors() {
		if (level instanceof ServerLevel level) {
			nativeBehind = Caps.createFluidStoreCache(level, behind(), facing());
			nativeAhead = Caps.createFluidStoreCache(level, ahead(), facing().getOpposite());
		}
	}

	public void refreshConductorBehind() {
		if (level instanceof ServerLevel level)
			conductorBehind = FFContracts.CONDUCTOR.cacheAt(level, behind(), facing());
	}

	public void refreshConductorAhead() {
		if (level instanceof ServerLevel level)
			conductorAhead = FFContracts.CONDUCTOR.cacheAt(level, ahead(), facing().getOpposite());
	}

	public void onGraphLoad(ServerLevel level) {
		refreshNativeNeighbors();
		refreshConductorBehind();
		refreshConductorAhead();
	}

	@Override protected void onFacingChanged() { refreshNativeNeighbors(); refreshConductorBehind(); refreshConductorAhead(); }

	/**
	 * Emptying the buffer on a type change keeps its contents matching fluidType, which
	 * loadAdditional enforces.
	 */
	@Override
	protected void onTypeChanged() { buffer.replace(TaggedFluidStack.EMPTY); }

	@Override
	public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction dir) {
		// Accepting sides expose the shared EMPTY_NATIVE placeholder instead of storage, and
		// transfer treats that placeholder on a neighbouring pump as no store.
		return MachineCaps.accepts(this, dir, NtmCapabilities.CapRole.FLUID_IN) ? EMPTY_NATIVE : null;
	}

	@Override public boolean canConnectFF(@Nullable Direction dir) { return MachineCaps.accepts(this, dir, NtmCapabilities.CapRole.FLUID_IN); }
	/**
	 * The FF network gets the buffer only for the selected fluid, and null for any other.
	 */
	@Override public @Nullable TaggedFluidTank receiving(TaggedFluidStack fluid) { return fluid.fluid() == fluidType() ? buffer : null; }
	@Override public @Nullable TaggedFluidTank sending(Fluid fluid) { return fluid == fluidType() ? buffer : null; }

	private void transfer() {
		Fluid selected = fluidType();
		if (selected == Fluids.EMPTY)
			return;
		ServerLevel level = (ServerLevel)this.level;
		Direction facing = facing();
		Storage<FluidVariant> intake = nativeBehind.find();
		// another pump's placeholder store is not a real fluid source
		if (intake == EMPTY_NATIVE)
			intake = null;
		// The intake branch runs when a real store is behind and either the buffer already holds
		// fluid or that store can yield the selected fluid.
		if (intake != null && (!buffer.contents().isEmpty() || CursedTaggedFluidCapabilities.hasExtractable(intake, selected, buffer.capacity()))) {
			// The pull is capped by free space: with 3,000 in the buffer, at most 7,000 more is
			// drawn.
			CursedTaggedFluidCapabilities.move(intake, storage, selected, buffer.capacity() - buffer.contents().amount());
			// The buffer is offered forward to the FF network first, and only what remains goes to
			// a native store ahead.
			FFNetwork.provide(level, this, buffer, ahead(), facing);
			Storage<FluidVariant> outlet = nativeAhead.find();
			if (outlet != null && outlet != EMPTY_NATIVE)
				CursedTaggedFluidCapabilities.move(storage, outlet, selected, buffer.contents().amount());
		} else {
			Storage<FluidVariant> outlet = nativeAhead.find();
			if (outlet == EMPTY_NATIVE)
				outlet = null;
			if (outlet != null) {
				CursedTaggedFluidCapabilities.move(storage, outlet, selected, buffer.contents().amount());
				// Fluid the outlet did not take is offered back toward the behind side, while an
				// empty buffer subscribes behind for more of the selected fluid.
				if (!buffer.contents().isEmpty())
					FFNetwork.provide(level, this, buffer, behind(), facing.getOpposite());
				else
					FFNetwork.subscribe(level, this, behind(), facing.getOpposite(), selected);
			} else if (conductorBehind.find() != null && conductorAhead.find() != null) {
				FFNetwork.provide(level, this, buffer, ahead(), facing);
				FFNetwork.subscribe(level, this, behind(), facing.getOpposite(), selected);
			}
		}
	}

	public void tickServer() {
		transfer();
		networkPackNTTracking();
	}

	@Override public void addLookInfo(LookOverlay info) { info.row(Component.translatable("tile.ff_pump.buffer", FFUtilityBlock.amount(buffer.contents().amount())), 0xAAAAAA); }

	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		buffer.save(output.child("buffer"));
	}

	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		input.child("buffer").ifPresent(buffer::load);
		// A saved buffer holding a fluid other than the selected one throws instead of loading.
		if (!buffer.contents().isEmpty() && buffer.contents().fluid() != fluidType())
			throw new IllegalArgumentException("FF pump buffer differs from its selected identifier");
	}

	@Override public long syncUnitMask() { return super.syncUnitMask() | (1L << 1); }

	@Override
	public void writeSyncUnit(int unit, ByteBuf buffer) {
		// The raw buffer is wrapped in a RegistryFriendlyByteBuf with the level's registry access
		// for the tank's encoding, and other units go to the superclass.
		if (unit == 1) this.buffer.writeSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		else super.writeSyncUnit(unit, buffer);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf buffer) {
		// This mirrors writeSyncUnit, so unit numbers and encoding must match on both sides.
		if (unit == 1) this.buffer.readSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		else super.readSyncUnit(unit, buffer);
	}
}
