/*
 * Subclasses share a selected fluid and the block's FACING. Selecting a fluid runs onTypeChanged
 * and marks sync unit 0; writeSyncUnit sends that unit as the fluid's numeric registry id, and
 * readSyncUnit turns it back into a Fluid. setBlockState compares facings around the state swap to
 * call onFacingChanged, and the fluid is saved by registry name. A subclass that adds sync units
 * must widen syncUnitMask and override both sync methods, since these throw for every unit but 0.
 */
package com.cytavo.blockentity.network;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.interfaces.LookOverlay;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.network.FFUtilityBlock;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Shared base of the FF pump, converter and filter: the selected fluid (sync unit 0) and the
 * facing taken from the block. A subclass hears of a new type or facing through onTypeChanged
 * and onFacingChanged, and fills its neighbour caches in onGraphLoad, before its first tick.
 */
public abstract class FFUtilityBlockEntity extends MachineBlockEntity implements SyncUnitSchema {
	/**
	 * The store a utility shows on its native sides. It holds and takes nothing; it only makes the
	 * side a fluid contact, and another pump recognises it by identity and skips it.
	 */
	public static final Storage<FluidVariant> EMPTY_NATIVE = new Storage<>() {
		// Both directions are refused and the iterator is empty, so any transfer through it moves
		// 0.
		@Override public boolean supportsInsertion() { return false; }
		@Override public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) { return 0L; }
		@Override public boolean supportsExtraction() { return false; }
		@Override public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) { return 0L; }
		@Override public Iterator<StorageView<FluidVariant>> iterator() { return Collections.emptyIterator(); }
	};

	private Fluid fluidType = Fluids.EMPTY;

	protected FFUtilityBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state, 0);
	}

	public Fluid fluidType() { return fluidType; }

	/**
	 * Selects the fluid; selecting the current one again changes nothing.
	 */
	public void fluidType(Fluid fluid) {
		// Fluids are registry singletons, so identity suffices; a repeat runs no hook, save or
		// packet.
		if (fluid == fluidType) return;
		fluidType = fluid;
		// The field is already set, so the hook sees the new fluid.
		onTypeChanged();
		changed(0);
	}

	public Direction facing() { return getBlockState().getValue(FFUtilityBlock.FACING); }

	/**
	 * Marks the block entity for saving and the given sync unit for the next packet.
	 */
	public void changed(int unit) {
		markChanged();
		// Unit 0 gives mask 1 and unit 3 gives 8. Java takes long shift counts mod 64, so units
		// must stay in 0..63.
		syncUnitsChanged(-1, 1L << unit);
	}

	/** Runs after the selected fluid changed, on the side that changed it. */
	protected void onTypeChanged() {}

	/** Runs after the block turned to another facing. */
	protected void onFacingChanged() {}

	/** Rows this utility adds below the fluid row of the look overlay. */
	public void addLookInfo(LookOverlay info) {}

	/**
	 * A rotation keeps the block entity and hands it the new state; a changed facing refreshes the
	 * subclass.
	 */
	@Override
	public void setBlockState(BlockState state) {
		// Read before super swaps the state in; afterwards facing() would already report the new
		// one.
		Direction was = facing();
		super.setBlockState(state);
		// A state change that keeps the facing runs no hook.
		if (was != facing()) onFacingChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("fluid", BuiltInRegistries.FLUID.byNameCodec(), fluidType);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing entry loads as EMPTY. The field is set directly: a loaded type is not a change.
		fluidType = input.read("fluid", BuiltInRegistries.FLUID.byNameCodec()).orElse(Fluids.EMPTY);
	}

	// Sync unit 0 carries the selected fluid; subclasses add their own units above it.
	@Override public long syncUnitMask() { return 1L; }

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit != 0) throw new IllegalArgumentException("Unknown FF utility sync unit " + unit);
		// A numeric id is sent, so both sides must share the same fluid registry ids.
		output.writeInt(BuiltInRegistries.FLUID.getId(fluidType));
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 0) throw new IllegalArgumentException("Unknown FF utility sync unit " + unit);
		// Set directly, so a received fluid neither runs onTypeChanged nor marks the unit again.
		fluidType = BuiltInRegistries.FLUID.byId(input.readInt());
	}
}
