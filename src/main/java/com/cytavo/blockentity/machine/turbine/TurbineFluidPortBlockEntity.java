/*
 * Block entity for a turbine fluid port that holds an optional steam selection and exposes one
 * stage's input and output tanks from its core to pipes. rebuildView finds the port's stage in the
 * core's stage list and wraps tanks 2*index (input) and 2*index+1 (output) in an owned view.
 * retireView drops that view and republishes, invalidating neighbour capabilities and scheduling
 * pipe reconnection. Transfers and capability queries go through the current view. The selection
 * is saved by registry key and synced as a numeric registry id.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.turbine.TurbineFluidPortBlock;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class TurbineFluidPortBlockEntity extends TurbineComponentBlockEntity
		implements OwnedFluidHost, FluidTankHandler {
	private static final FluidTankNTM[] EMPTY = new FluidTankNTM[0];
	/**
	 * Selected steam fluid, or null for none; values are checked against TurbineSteam.index.
	 */
	private @Nullable Fluid identifier;
	private OwnedFluidPort view = OwnedFluidPort.none();
	private FluidTankNTM[] input = EMPTY;
	private FluidTankNTM[] output = EMPTY;
	private final FluidFlushOutputs flush = new FluidFlushOutputs();

	public TurbineFluidPortBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.MODULAR_TURBINE_FLUID_PORT.get(), pos, state);
	}

	public @Nullable Fluid identifier() { return identifier; }
	/**
	 * Returns false with no side effects for an unrecognized fluid or an unchanged selection.
	 * Otherwise structureChanged runs before the field changes, then the entity is marked changed
	 * and sync unit 1 (mask 2) is queued.
	 */
	public boolean identifier(@Nullable Fluid next) {
		if (next != null && TurbineSteam.index(next) < 0) return false;
		if (identifier == next) return false;
		structureChanged();
		identifier = next;
		markChanged();
		syncUnitsChanged(-1, 2L);
		return true;
	}

	/**
	 * Retires the view only when it has a storage owner, then resets to no view and empty tank
	 * arrays so nothing still points at the old stage; neighbours are not notified.
	 */
	void retireForUnload() {
		if (view.storageOwner() != null) view.retire();
		view = OwnedFluidPort.none();
		input = output = EMPTY;
		flush.invalidate();
	}

	void retireView() {
		retireForUnload();
		publishView();
	}

	/**
	 * Retiring first means an absent core or stage leaves no stale view. An index of -1 means the
	 * stage is not in this core's list and throws. For example, stage 2 maps to tanks 4 and 5.
	 */
	void rebuildView() {
		retireView();
		TurbineCoreBlockEntity core = controller();
		if (core == null || stage == null) return;
		int index = core.stages.indexOf(stage);
		if (index < 0) throw new IllegalStateException("Turbine port references a foreign stage");
		// The local copy keeps the receive callback tied to this stage even if the field changes.
		// The callback reports a tank change only when this port's shaft index is newly added to
		// the stage's receiving set.
		TurbineStage captured = stage;
		view = OwnedFluidPort.owned(core, core.tanks,
				new int[] { index * 2 }, new int[] { index * 2 + 1 },
				core::tanksChanged, () -> { if (captured.receiving.add(shaftIndex())) core.tanksChanged(); });
		input = new FluidTankNTM[] { stage.input };
		output = new FluidTankNTM[] { stage.output };
		publishView();
	}

	/**
	 * On the server only, invalidates fluid capabilities on the port's cells toward its facing and
	 * schedules pipe reconnection, so neighbours pick up the new view.
	 */
	void publishView() {
		flush.invalidate();
		if (level instanceof ServerLevel server) {
			((TurbineFluidPortBlock) getBlockState().getBlock())
					.invalidateCellCaps(server, worldPosition, getBlockState().getValue(TurbineFluidPortBlock.FACING));
			FluidPipeBlock.scheduleConnections(this);
		}
	}

	@Override
	public void tickServer() {
		super.tickServer();
		// Pushes stage output to neighbours only while the port is bound to a stage.
		if (stage != null) flush.provide((ServerLevel) level, this);
	}

	@Override
	public OwnedFluidPort ownedFluidAccess(BlockPos cell, @Nullable Direction side) { return view; }

	public void forEachTank(Consumer<FluidTankNTM> visitor) { }
	public int tankCount() { return 0; }
	public FluidTankNTM tank(int index) { return NO_TANKS[index]; }
	public FluidTankNTM[] getReceivingTanks() { return input; }
	@Override public FluidTankNTM[] getSendingTanks() { return output; }
	@Override public long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
		return view.transferFluid(fluid, components, pressure, amount);
	}
	@Override public void useUpFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
		view.useUpFluid(fluid, components, pressure, amount);
	}
	/**
	 * Adds the stage output as a flush lane through the view, targeting each contact cell of the
	 * block in the port's direction, with the direction reversed.
	 */
	public void declareFlush(FlushLanes lanes) {
		if (stage == null) return;
		TurbineFluidPortBlock block = (TurbineFluidPortBlock) getBlockState().getBlock();
		lanes.add(view, stage.output, (server, position, out) ->
				block.forEachContact(position, direction(), (contact, outward) ->
						out.contact(contact, outward.getOpposite())));
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		// No selection writes nothing, which loadAdditional reads back as the empty string and
		// then as null.
		if (identifier != null)
			out.putString("identifier", BuiltInRegistries.FLUID.getKey(identifier).toString());
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		// An unknown registry key throws from orElseThrow, and a known fluid that is not steam
		// also throws, so a bad save fails instead of loading a wrong selection.
		String id = in.getStringOr("identifier", "");
		identifier = id.isEmpty() ? null :
				BuiltInRegistries.FLUID.getOptional(Identifier.parse(id)).orElseThrow();
		if (identifier != null && TurbineSteam.index(identifier) < 0)
			throw new IllegalArgumentException("Invalid saved turbine steam identifier " + id);
	}

	/** Sync unit 1 (mask bit 2) carries the port's steam identifier. */
	@Override
	public long syncUnitMask() { return super.syncUnitMask() | 2L; }
	@Override
	public void writeSyncUnit(int unit, ByteBuf out) {
		// -1 encodes no selection; readSyncUnit maps any negative id back to null.
		if (unit == 1)
			out.writeInt(identifier == null ? -1 : BuiltInRegistries.FLUID.getId(identifier));
		else super.writeSyncUnit(unit, out);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf in) {
		if (unit != 1) { super.readSyncUnit(unit, in); return; }
		int id = in.readInt();
		identifier = id < 0 ? null : BuiltInRegistries.FLUID.byId(id);
		// A result of Fluids.EMPTY is rejected, just like any fluid that is not steam.
		if (identifier == Fluids.EMPTY || (identifier != null && TurbineSteam.index(identifier) < 0))
			throw new IllegalArgumentException("Invalid turbine identifier synchronization");
	}
}
