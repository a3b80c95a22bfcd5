/*
 * Block entity that exposes an assembled turbine's power buffer on one face and pushes it each
 * server tick into the block it faces. refreshSupport resolves the block behind the port to a
 * controller and binds to it. Binding registers the port in the controller's powerPorts, wraps the
 * controller buffer in an OwnedEnergyPort view, and watches both positions so any transition
 * unbinds it. Each tick the port rebinds if needed, then offers power to an HBM energy receiver if
 * one exists. Failing that, it offers converted energy to a team-reborn EnergyStorage, keeping
 * fractional conversion remainders in carry across ticks and saves.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.TransitionWatch;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.ContractLink;
import com.hbm.capability.MachineCaps;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.platform.FabricTrEnergyBridge;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.cytavo.capability.OwnedEnergyPort;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;

public final class TurbinePowerPortBlockEntity extends BlockEntity implements BlockEntityTicks, OwnedEnergyPort.StorageView, GraphResident {
	/**
	 * Slot arrays passed to OwnedEnergyPort.owned: an empty set and the single index 0.
	 */
	private static final int[] NONE = new int[0];
	private static final int[] OUTPUT = {0};
	private final ContractLink<BlockEntity> support = new ContractLink<>(TurbinePowerPortBlockEntity::supportAt);
	/**
	 * Reused one-element target list for PowerNetwork.provideDirect, so no list is allocated each
	 * tick.
	 */
	private final ArrayList<EnergyHandler> flush = new ArrayList<>(1);
	private final EnergyConversion.Carry carry = new EnergyConversion.Carry();
	private @Nullable TurbineCoreBlockEntity boundCore;
	/**
	 * Fires on a transition at the controller or the port position. It always drops the binding,
	 * but skips capability invalidation when the transition concerns this port itself. The next
	 * tick or refresh rebinds.
	 */
	private final TransitionWatch.Watcher binding = (be,changed) -> {
		unbind();
		if (be != this) publishBinding();
	};

	private OwnedEnergyPort view = OwnedEnergyPort.none();

	private @Nullable BlockLookupCache<EnergyHandler> receiver;
	private @Nullable BlockLookupCache<EnergyStorage> foreign;
	/**
	 * Compared by reference against the current block state. A change means the facing may differ,
	 * so the cached positions and lookup caches must be rebuilt.
	 */
	private BlockState linkedState;
	private BlockPos supportPosition;
	private BlockPos outputPosition;

	public TurbinePowerPortBlockEntity(BlockPos pos,BlockState state) {
		super(CursedBlockEntities.MODULAR_TURBINE_PORT.get(),pos,state);
	}

	public Direction direction() {
		return getBlockState().getValue(TurbinePowerPortBlock.FACING);
	}

	private static @Nullable BlockEntity supportAt(Level level,BlockPos pos) {
		BlockState state = ChunkUtil.blockStateIfLoaded(level,pos);
		if (state == null)
			return null;
		BlockPos owner = MultiblockSurface.coreOfAny(level,pos,state);
		BlockEntity entity = owner == null ? null : ChunkUtil.blockEntityIfLoaded(level,owner);
		return entity instanceof TurbineCoreBlockEntity
			|| entity instanceof TurbineComponentBlockEntity
			? entity
			: null;
	}

	/**
	 * A new state drops the binding and both lookup caches, because those caches point at the old
	 * output position and side.
	 */
	public void refreshSupport() {
		BlockState state = getBlockState();
		if (linkedState != state) {
			retireBinding();
			linkedState = state;
			supportPosition = worldPosition.relative(direction().getOpposite());
			outputPosition = worldPosition.relative(direction());
			receiver = null;
			foreign = null;
		}
		support.refresh(level,supportPosition);
		refreshBinding();
	}

	private void refreshBinding() {
		BlockEntity entity = support.get(level,supportPosition);
		TurbineCoreBlockEntity next = entity instanceof TurbineCoreBlockEntity core
			? core
			: entity instanceof TurbineComponentBlockEntity component ? component.controller() : null;
		// An unassembled controller counts as none, so the port never exposes power from a partial
		// turbine.
		if (next != null && !next.assembled())
			next = null;
		if (boundCore == next)
			return;
		retireBinding();
		if (next == null)
			return;
		boundCore = next;
		// The view is created before the watches are added. unbind retires the view first, so
		// capability holders stop seeing the controller buffer before the port leaves powerPorts.
		view = OwnedEnergyPort.owned(next,this,next.powerBuffers,NONE,OUTPUT);
		next.powerPorts.add(this);
		TransitionWatch transitions = ((ServerLevel)level).hbm$transitions();
		transitions.watch(next.getBlockPos().asLong(),binding);
		transitions.watch(worldPosition.asLong(),binding);
		publishBinding();
	}

	/**
	 * Called with the controller that is going away. A port bound to a different controller keeps
	 * its binding.
	 */
	void retireCore(TurbineCoreBlockEntity core) {
		if (boundCore == core)
			retireBinding();
	}

	public void retireBinding() {
		if (boundCore == null)
			return;
		unbind();
		publishBinding();
	}

	/**
	 * Requires boundCore to be non-null. retireBinding checks this, and the watcher is only
	 * registered while a controller is bound.
	 */
	private void unbind() {
		view.retire();
		boundCore.powerPorts.remove(this);
		TransitionWatch transitions = ((ServerLevel)level).hbm$transitions();
		transitions.unwatch(boundCore.getBlockPos().asLong(),binding);
		transitions.unwatch(worldPosition.asLong(),binding);
		boundCore = null;
		view = OwnedEnergyPort.none();
	}

	private void publishBinding() {
		if (level instanceof ServerLevel)
			Caps.invalidateCaps(level,worldPosition);
	}

	@Override
	public void tickServer() {
		// A changed state means full re-resolution. Otherwise only the controller link is
		// rechecked, which catches a turbine being assembled or broken.
		if (linkedState != getBlockState())
			refreshSupport();
		else
			refreshBinding();
		if (getPower() <= 0L)
			return;
		ServerLevel server = (ServerLevel)level;
		Direction incoming = direction().getOpposite();
		// The receiver is queried on the target's side that faces back toward the port.
		if (receiver == null)
			receiver = Caps.createCache(EnergyCaps.RECEIVER,server,outputPosition,incoming);
		EnergyHandler target = receiver.find();
		// A receiver that is this port, or one that cannot receive directly, gets nothing. The
		// foreign path runs only when no HBM receiver exists at all.
		if (target != null && target != this && target.canReceiveDirectly()) {
			flush.add(target);
			try {
				PowerNetwork.provideDirect(this,flush);
			} finally {
				flush.clear();
			}
		}
		else if (target == null)
			provideForeign(server,incoming);
	}

	private void provideForeign(ServerLevel server,Direction incoming) {
		BlockState state = ChunkUtil.blockStateIfLoaded(server,outputPosition);
		if (state == null)
			return;
		BlockEntity owner = ChunkUtil.blockEntityIfLoaded(server,outputPosition);
		// A folded multiblock cell has no block entity of its own, so its owner is resolved
		// instead.
		if (owner == null && MultiblockSurface.isFoldedCell(state))
			owner = MultiblockSurface.resolveOwner(server,outputPosition,state,null);
		// Owners whose declared domain mask has bit 1 set are skipped here and get no FE from this
		// path.
		if (owner != null && (MachineCaps.declaredDomains(owner) & 1) != 0)
			return;
		if (foreign == null)
			foreign = Caps.createEnergyStoreCache(server,outputPosition,incoming);
		EnergyStorage store = foreign.find();
		if (store == null)
			return;
		// The budget is capped by both stored power and the HE equivalent of what the store will
		// take. For example, 1000 HE stored and room worth 400 HE gives a budget of 400. If the
		// store accepts only part of the converted FE, refundFe returns the unaccepted share in
		// HE, and only budget minus refund is drained.
		long budget = Math.min(getPower(),EnergyConversion.heFromFe(Caps.insertable(store)));
		if (budget <= 0L)
			return;
		long oldHe = carry.heToFeRemainder();
		long oldFe = carry.feToHeRemainder();
		long offered = carry.feFromHe(budget);
		long accepted = offered > 0L ? FabricTrEnergyBridge.transfer(store,offered,1L,false,true)
			: 0L;
		long refund = accepted < offered ? carry.refundFe(offered - accepted,budget) : 0L;
		usePower(budget - refund);
		// The chunk is marked unsaved only when a remainder changed, so carry survives a reload
		// without saving on every tick.
		if (carry.heToFeRemainder() != oldHe || carry.feToHeRemainder() != oldFe)
			ChunkUtil.markUnsaved(this);
	}

	@Override
	public OwnedEnergyPort energyStorage() {
		return view;
	}

	@Override
	public long getPower() {
		return boundCore != null && view.storageReadable() ? boundCore.getPower() : 0L;
	}

	@Override
	public long getMaxPower() {
		// Maximum equals current power, so the port always reads as full to neighbours.
		return getPower();
	}

	@Override
	public long getReceiveRate() {
		// A zero receive rate, together with transferPower handing back the whole amount, means
		// the port accepts no incoming energy.
		return 0L;
	}

	@Override
	public long transferPower(long amount) {
		return amount;
	}

	@Override
	public void setPower(long amount) {
		if (boundCore != null && view.storageReadable())
			boundCore.setPower(amount);
	}

	@Override
	public void onEnergyChanged() {
	}

	@Override
	public void onGraphLoad(ServerLevel server) {
		refreshSupport();
	}

	@Override
	public void onGraphDetach(ServerLevel server) {
		retireBinding();
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Releases the support link. The controller binding itself is dropped through
		// onGraphDetach or the transition watcher.
		support.release();
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		support.save(out,"connected");
		out.putLong("heToFe",carry.heToFeRemainder());
		out.putLong("feToHe",carry.feToHeRemainder());
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		support.load(in,"connected");
		carry.restore(in.getLongOr("heToFe",0L),in.getLongOr("feToHe",0L));
	}
}
