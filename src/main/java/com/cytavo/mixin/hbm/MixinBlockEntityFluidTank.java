/*
 * Exposes the tank to the control network and bridges it into the AmatGraph node graph. Control
 * queries report fluid type, fill and mode code, and "tank_set_mode" events set the mode. Any mode
 * change, whether from an event, a server tick, cycleMode or a radio function, is broadcast once,
 * by comparing the mode with the last one reported. When the tank is undamaged, in BUFFER mode and
 * has a declared non-empty fluid, refreshChargedBridge registers machine nodes at the core and at
 * every cell with an active fluid-out face, each linked to the core. In any other state, and on
 * graph detach or removal, those nodes are removed. A one-time credit is granted on first
 * publication, reduced through consumeCredit, and saved with its published flag.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.storage.FluidTankBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.uninos.graph.PhysicalGraph;
import com.cytavo.blockentity.network.AmatGraph;
import com.cytavo.blockentity.network.AmatTankBridge;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FluidTankBlockEntity.class, remap = false)
abstract class MixinBlockEntityFluidTank extends MachineBlockEntity implements BlockEntityControllable,
		AmatTankBridge {
	/**
	 * Source of the declared fluid that decides whether and with which PipeData the bridge
	 * attaches.
	 */
	@Shadow @Final public FluidTankNTM tank;
	/**
	 * The only accepted event name; receiveEvent ignores any other name.
	 */
	@Override
	public List<String> getInEvents() {
		return List.of("tank_set_mode");
	}

	/**
	 * Same name as the input, so subscribers receive mode changes in the format they would send.
	 */
	@Override
	public List<String> getOutEvents() {
		return List.of("tank_set_mode");
	}

	/**
	 * Last mode sent out; checkMode broadcasts only when the live mode differs from it, and load
	 * overwrites the RECEIVE default.
	 */
	@Unique private TransferMode cytavo$reportedMode = TransferMode.RECEIVE;

	/**
	 * LinkedHashMap keeps insertion order, and the fluid type key is omitted when the type is null
	 * or empty, leaving only amount and mode.
	 */
	@Override
	public Map<String, DataValue> getQueryData() {
		FluidTankBlockEntity self = (FluidTankBlockEntity)(Object)this;
		Map<String, DataValue> data = new LinkedHashMap<>();
		if (self.tank.getTankType() != null && self.tank.getTankType() != Fluids.EMPTY)
			data.put("t0_fluidType", new DataValueString(
					NTMFluidProperties.getDisplayName(self.tank.getTankType()).getString()));
		data.put("t0_fluidAmount", new DataValueFloat(self.tank.getFill()));
		data.put("mode", new DataValueFloat(self.getMode().code()));
		return data;
	}

	@Override
	public void receiveEvent(BlockPos from, ControlEvent e) {
		if (!e.name.equals("tank_set_mode")) return;
		FluidTankBlockEntity self = (FluidTankBlockEntity)(Object)this;
		// The value is reduced modulo NONE.code()+1 before the int cast drops the fraction; with n
		// = NONE.code()+1, an input of n+1.5 gives 1.5 and then code 1.
		TransferMode mode = TransferMode.of((int)(
				CEControlQueries.number(e, ControlEvents.MODE) % (TransferMode.NONE.code()+1)));
		// The bridge depends on the mode, so it is rebuilt only on a real change.
		if (self.getMode() != mode) {
			self.setMode(mode);
			if (self.getLevel() instanceof ServerLevel level) {
				refreshChargedBridge(level);
			}
		}
		// Runs even when the mode is unchanged, so subscribers get the current mode echoed back.
		cytavo$broadcast();
	}

	/**
	 * Syncs the reported mode with the loaded one so the first tick does not broadcast a change
	 * that never happened.
	 */
	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$loaded(ValueInput in, CallbackInfo ci) {
		cytavo$reportedMode = ((FluidTankBlockEntity)(Object)this).getMode();
	}

	@Inject(method = { "tickServer", "cycleMode" }, at = @At("TAIL"))
	private void cytavo$changed(CallbackInfo ci) {
		cytavo$checkMode();
	}
	@Inject(method = "runRadioFunction", at = @At("RETURN"))
	private void cytavo$radioChanged(CallbackInfo ci) {
		cytavo$checkMode();
	}
	@Unique
	private void cytavo$checkMode() {
		if (((FluidTankBlockEntity)(Object)this).getMode() != cytavo$reportedMode)
			cytavo$broadcast();
	}
	@Unique
	private void cytavo$broadcast() {
		FluidTankBlockEntity self = (FluidTankBlockEntity)(Object)this;
		// Recorded before the level check, so on a non-server level the mode counts as reported
		// even though no event is sent.
		cytavo$reportedMode = self.getMode();
		if (self.getLevel() instanceof ServerLevel level) {
			ControlEventSystem.get(level).broadcastToSubscribed(this, ControlEvent.newEvent("tank_set_mode")
					.set(ControlEvents.MODE, new DataValueFloat(self.getMode().code())));
		}
	}

	@Shadow
	public abstract boolean isDamaged();

	/**
	 * Never negative: set to 1000 only on first publication of a clean tank, lowered only by
	 * consumeCredit, and saved and loaded with the tank.
	 */
	@Unique private long cytavo$credit;
	/**
	 * Once true, later attaches never grant credit again; loading defaults it to true, so a save
	 * without the key gets no grant.
	 */
	@Unique private boolean cytavo$published;
	/**
	 * Positions registered as nodes (the core plus face cells), used by detach and
	 * invalidateOwners.
	 */
	@Unique private long[] cytavo$cells = new long[0];
	/**
	 * Together with the type and facing fields, describes the current attachment;
	 * refreshChargedBridge skips the rebuild when all three match.
	 */
	@Unique private boolean cytavo$attached;
	@Unique private @Nullable Fluid cytavo$type;
	@Unique private @Nullable Direction cytavo$facing;

	protected MixinBlockEntityFluidTank(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) { super(type, pos, state, slots); }

	@Override public long credit() { return cytavo$credit; }
	/**
	 * Rejects negative or overdrawn amounts with an exception; zero returns without marking the
	 * tank changed. Example: credit 1000, consume 400, leaves 600.
	 */
	@Override
	public void consumeCredit(long amount) {
		if (amount < 0L || amount > cytavo$credit)
			throw new IllegalArgumentException("Invalid charged-tank debit");
		if (amount == 0L) return;
		cytavo$credit -= amount;
		markChanged();
	}

	/**
	 * Fills the cells from the current facing before refreshing, so detach and invalidateOwners
	 * know the positions even before the first attach.
	 */
	@Inject(method = "onGraphLoad", at = @At("RETURN"))
	private void cytavo$graphLoaded(ServerLevel level, CallbackInfo ci) {
		MultiblockCoreBlock block = (MultiblockCoreBlock)(Object)getBlockState().getBlock();
		cytavo$cells = cytavo$masks(block, getBlockState().getValue(MultiblockCoreBlock.FACING)).keySet().toLongArray();
		refreshChargedBridge(level);
		cytavo$invalidateOwners(level);
	}

	@Inject(method = "onGraphDetach", at = @At("RETURN"))
	private void cytavo$graphDetached(ServerLevel level, CallbackInfo ci) { cytavo$detach(level); }

	/**
	 * Runs at the head so the nodes leave the graph before the tank's own removal steps.
	 */
	@Inject(method = "preRemoveSideEffects", at = @At("HEAD"))
	private void cytavo$removeChargedNodes(CallbackInfo ci) {
		if (level instanceof ServerLevel server) cytavo$detach(server);
	}

	/**
	 * Only clears network attachments; node removal happens through preRemoveSideEffects and
	 * onGraphDetach.
	 */
	@Override
	public void setRemoved() {
		if (level instanceof ServerLevel server) cytavo$invalidateOwners(server);
		super.setRemoved();
	}

	/**
	 * A new state can carry a new facing, and a differing facing makes refreshChargedBridge
	 * rebuild the nodes.
	 */
	@Override
	public void setBlockState(BlockState newState) {
		super.setBlockState(newState);
		if (level instanceof ServerLevel server) refreshChargedBridge(server);
	}

	/**
	 * Runs every tick; the early return in refreshChargedBridge keeps this cheap while fluid and
	 * facing are unchanged.
	 */
	@Inject(method = "tickServer", at = @At("HEAD"))
	private void cytavo$refreshBeforeTick(CallbackInfo ci) { refreshChargedBridge((ServerLevel)level); }

	@Inject(method = "cycleMode", at = @At("TAIL"))
	private void cytavo$modeCommand(CallbackInfo ci) { refreshChargedBridge((ServerLevel)level); }

	@Inject(method = "runRadioFunction", at = @At("RETURN"))
	private void cytavo$radioMode(CallbackInfo ci) { refreshChargedBridge((ServerLevel)level); }

	/**
	 * Detaches unless the tank is undamaged, in BUFFER mode and declares a non-empty fluid;
	 * otherwise it rebuilds the nodes from scratch inside one graph batch.
	 */
	@Override
	public void refreshChargedBridge(ServerLevel level) {
		Fluid requested = tank.getDeclaredFluid();
		BlockState state = getBlockState();
		if (isDamaged() || ((FluidTankBlockEntity)(Object)this).getMode() != TransferMode.BUFFER ||
				requested == null || requested == Fluids.EMPTY) {
			cytavo$detach(level);
			return;
		}
		Direction facing = state.getValue(MultiblockCoreBlock.FACING);
		if (cytavo$attached && requested == cytavo$type && facing == cytavo$facing) return;

		// Groups the removal and re-adding of nodes into one batch; try-with-resources closes it
		// even if an edit throws.
		try (PhysicalGraph.Batch batch = PhysicalGraph.begin(level)) {
			cytavo$detach(level);
			MultiblockCoreBlock block = (MultiblockCoreBlock)(Object)state.getBlock();
			Long2IntOpenHashMap masks = cytavo$masks(block, facing);
			LevelNodeGraph<PipeData> graph = AmatGraph.get(level);
			PipeData data = new PipeData(requested);
			// the tank counts as clean when no open node of the same fluid borders any of its active faces
			boolean clean = true;
			for (Long2IntMap.Entry entry : masks.long2IntEntrySet())
				for (Direction side : Direction.VALUES) {
					// Skips sides that are not active faces of this cell.
					if ((entry.getIntValue() & (1<<side.ordinal()))==0) continue;
					long outside = BlockPos.of(entry.getLongKey()).relative(side).asLong();
					// A neighbour that is itself a tank cell is internal and does not count
					// against cleanliness.
					if (masks.containsKey(outside)) continue;
					PipeData other = graph.dataAt(outside);
					if (data.equals(other) && graph.isOpenAt(outside, side.getOpposite()))
						clean = false;
				}
			// Cleanliness is only evaluated on the first publication; rebuilds after that leave
			// the credit alone.
			if (!cytavo$published) {
				cytavo$published = true;
				if (clean) cytavo$credit = 1000L;
				markChanged();
			}
			long core = worldPosition.asLong();
			// The core is added first so it exists before any remote link; the loop below adds it
			// again with its merged face mask.
			graph.addMachineNode(core, data, 0, true);
			for (Long2IntMap.Entry entry : masks.long2IntEntrySet()) {
				long position = entry.getLongKey();
				graph.addMachineNode(position, data, entry.getIntValue(), position == core);
				if (position != core) graph.addRemoteLink(core, position);
			}
			cytavo$cells = masks.keySet().toLongArray();
			cytavo$type = requested;
			cytavo$facing = facing;
			cytavo$attached = true;
			// Clears attachments on networks touching the new nodes.
			cytavo$invalidateOwners(level);
		}
	}

	@Unique
	private Long2IntOpenHashMap cytavo$masks(MultiblockCoreBlock block, Direction facing) {
		Long2IntOpenHashMap masks = new Long2IntOpenHashMap();
		masks.put(worldPosition.asLong(), 0);
		MultiblockSurface.forEachActiveFace(block, worldPosition, facing,
				NtmCapabilities.CapRole.FLUID_OUT, (cell,side) -> masks.mergeInt(cell.asLong(),
						1<<side.ordinal(), (a,b) -> a|b));
		return masks;
	}

	@Unique
	private void cytavo$detach(ServerLevel level) {
		// Nothing was registered, so there is nothing to remove.
		if (!cytavo$attached && cytavo$cells.length == 0) return;
		// Uses only an already-loaded graph; if none is loaded, node removal is skipped but the
		// local state is still reset.
		LevelNodeGraph<PipeData> graph = AmatGraph.TYPE.loaded(level);
		if (graph != null) {
			// Invalidated before removal, while the cell positions are still known.
			cytavo$invalidateOwners(level);
			for (long position : cytavo$cells) {
				GraphNode<PipeData> node = graph.getNode(position);
				// Only machine-owned nodes are removed; other nodes at these positions stay.
				if (node != null && node.machineOwned) graph.removeNode(position);
			}
		}
		cytavo$cells = new long[0];
		cytavo$attached = false;
		cytavo$type = null;
		cytavo$facing = null;
	}

	/**
	 * Clears the attachment of every network at a cell and at the core; the core is checked on its
	 * own because the cells may be empty.
	 */
	@Unique
	private void cytavo$invalidateOwners(ServerLevel level) {
		LevelNodeGraph<PipeData> graph = AmatGraph.TYPE.loaded(level);
		if (graph == null) return;
		for (long position : cytavo$cells) {
			NodeNetwork<PipeData> network = graph.networkAt(position);
			if (network != null) network.attachment = null;
		}
		NodeNetwork<PipeData> network = graph.networkAt(worldPosition.asLong());
		if (network != null) network.attachment = null;
	}

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$saveCharge(ValueOutput out, CallbackInfo ci) {
		out.putLong("cytavoAmatCredit", cytavo$credit);
		out.putBoolean("cytavoAmatPublished", cytavo$published);
	}

	/**
	 * A missing credit loads as 0 and a missing published flag as true; a negative saved credit
	 * throws rather than loading.
	 */
	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$loadCharge(ValueInput input, CallbackInfo ci) {
		cytavo$credit = input.getLongOr("cytavoAmatCredit", 0L);
		cytavo$published = input.getBooleanOr("cytavoAmatPublished", true);
		if (cytavo$credit < 0L) throw new IllegalArgumentException("Negative saved charged-tank credit");
	}
}
