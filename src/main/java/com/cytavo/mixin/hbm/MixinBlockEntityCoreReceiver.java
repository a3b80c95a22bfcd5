/*
 * Most hooks check DfcRuntimeData.enabled(). When it is off, the host's own tick, menu and laser
 * handling run, and the addon side reports no SPK capacity, connections, events or queries.
 * Saving, loading, the level setter and sync unit 18 run either way. When it is on, the replaced
 * tick snapshots state and registers with the aimed core. It then converts pending SPK to power
 * only after coolant is consumed, pushes power to neighbours, marks the block dirty and flags sync
 * units by what changed. SPK reaches the host's joules field three ways: core pulses, front-face
 * laser beams and SPK transfers.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcComponentFaults;
import com.cytavo.blockentity.machine.dfc.DfcCoolant;
import com.cytavo.blockentity.machine.dfc.DfcEnergy;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.network.SPKReceiver;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DfcReceiverMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns the host's DFC receiver into an absorber. Each tick it registers with the core it aims at;
 * on its own tick the core hands every registered absorber a share of the expelled energy,
 * weighted by the absorber's level. Absorbed energy (and laser energy taken through the front) is
 * cooled like an emitter's beam and stored as HE at 5,000 per SPK, then pushed into the receivers
 * on every side but the front.
 */
@Mixin(value = DfcReceiverBlockEntity.class, remap = false)
abstract class MixinBlockEntityCoreReceiver extends MachineBlockEntity implements BlockEntityControllable,DfcAbsorber,SPKReceiver {
	/**
	 * This exists so the class compiles as a MachineBlockEntity subclass.
	 */
	protected MixinBlockEntityCoreReceiver(BlockEntityType<?> type,BlockPos pos,BlockState state,int inventorySize) {
		super(type,pos,state,inventorySize);
	}

	/** Sync unit 18 (bit 0x40000): level, counters and the exhaust tank. */
	@Unique private static final int CYTAVO_ABSORBER_UNIT = 18;

	/**
	 * Stored power, offered to neighbouring receivers each tick and drawn down by cables between
	 * ticks.
	 */
	@Shadow public long power;
	/**
	 * SPK waiting to be converted; core pulses, beams and transfers all add here.
	 */
	@Shadow public long joules;
	/**
	 * Input coolant handed to DfcCoolant.consume with the exhaust tank.
	 */
	@Shadow @Final public FluidTankNTM tank;

	/**
	 * Exhaust tank of 64,000 pyrogel filled by coolant consumption; its fill drives dfc$stress and
	 * is saved and synced under unit 18.
	 */
	@Unique private final FluidTankNTM cytavo$output = new FluidTankNTM(CursedFluids.pyrogel(),64000);
	/** Share of the core's output this absorber asks for, 0 to 1. */
	@Unique private double cytavo$level = 1D;
	/** SPK taken in during the last tick. */
	@Unique private long cytavo$received;
	/** HE that left through cables during the last tick. */
	@Unique private long cytavo$cableTransfer;
	/** Power after the last tick, so what the network drew since can be told apart. */
	@Unique private long cytavo$lastPower;
	/**
	 * Capability lookups for up to five neighbours, one per side except the front.
	 */
	@Unique private final List<BlockLookupCache<EnergyHandler>> cytavo$outputs = new ArrayList<>(6);
	/**
	 * The front the lookups were built for; a differing front rebuilds them.
	 */
	@Unique private @Nullable Direction cytavo$outputFront;
	/**
	 * Scratch list of distinct receivers, filled and cleared within each provide call.
	 */
	@Unique private final ArrayList<EnergyHandler> cytavo$flush = new ArrayList<>(6);
	// Client-side smoothing for the screen and the fan.
	@Unique private double cytavo$joulesPerSecond;
	/**
	 * Fan rotation in degrees, kept in 0 to 360 by the client sample.
	 */
	@Unique private float cytavo$fanAngle;

	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
	private void cytavo$tick(CallbackInfo ci) {
		// When disabled, the host's tickServer runs unchanged.
		if (!DfcRuntimeData.enabled()) return;
		// When enabled, the base tick never runs.
		ci.cancel();
		// tickServer is assumed to run on a server level; the cast fails otherwise.
		ServerLevel server = (ServerLevel)this.level;
		// These snapshots let the end of the tick mark and sync only what changed.
		long oldPower = this.power;
		long oldJoules = this.joules;
		long oldReceived = this.cytavo$received;
		long oldCable = this.cytavo$cableTransfer;
		int oldInputFill = this.tank.getFill();
		int oldOutputFill = this.cytavo$output.getFill();
		// Whatever the cables took out since the last tick counts as relayed.
		long drawn = Math.max(0L,this.cytavo$lastPower-this.power);
		// The core only serves absorbers that registered since its last tick.
		DfcChamberBlockEntity core = DfcAiming.core(server,this.worldPosition,this.dfc$target(),DfcRuntimeData.COMPONENT_RANGE.get());
		// Recorded even when null, so no core is remembered once aiming fails.
		this.dfc$lastCore(core);
		if (core != null) {
			core.dfc$absorber((DfcReceiverBlockEntity)(Object)this);
			core.dfc$component(this.worldPosition.asLong());
		}
		// received is the SPK held at the start of the tick, before conversion, whether or not
		// coolant allows it.
		this.cytavo$received = this.joules;
		if (this.joules > 0L) {
			// Without coolant for the absorbed energy the absorber melts into osmiridium.
			if (!DfcCoolant.consume(server,this.worldPosition,this.tank,this.cytavo$output)) return;
			// The converted amount is capped at MAX_POWER; anything above the cap is lost, because
			// joules is zeroed right after.
			this.power = Math.min(DfcReceiverBlockEntity.MAX_POWER,DfcEnergy.convertSaturated(this.power,this.joules));
			this.joules = 0L;
		}
		// Power is offered after conversion, so SPK absorbed this tick can leave in the same tick.
		long sent = cytavo$provide(server);
		// cableTransfer combines what cables drew between ticks and what was pushed now; for
		// example, lastPower 1,000 and power 600 give drawn 400, and 250 more sent makes 650.
		this.cytavo$cableTransfer = DfcEnergy.addSaturated(drawn,sent);
		// Saved after the push, so next tick's drawn counts only draws between ticks.
		this.cytavo$lastPower = this.power;
		// Only a change in saved or displayed values marks the block dirty.
		if (oldPower != this.power || oldJoules != this.joules || oldInputFill != this.tank.getFill() || oldOutputFill != this.cytavo$output.getFill())
			this.markChanged();
		long units = 0L;
		// Bit 0 is flagged for power or joules changes, bit 1 for the input tank, and bit 18 for
		// the addon's counters and exhaust.
		if (oldPower != this.power || oldJoules != this.joules) units |= 1L;
		if (oldInputFill != this.tank.getFill()) units |= 2L;
		if (oldReceived != this.cytavo$received || oldCable != this.cytavo$cableTransfer || oldOutputFill != this.cytavo$output.getFill())
			units |= 1L << CYTAVO_ABSORBER_UNIT;
		// syncUnitsChanged is skipped entirely when nothing changed.
		if (units != 0L) this.syncUnitsChanged(1,units);
		this.networkPackNT(25);
	}

	/** Offers the stored power to the receivers on every side but the front; returns what they took. */
	@Unique
	private long cytavo$provide(ServerLevel server) {
		// With no stored power, the lookups are neither built nor queried.
		if (this.power <= 0L) return 0L;
		Direction front = DfcAiming.front(this.worldPosition,this.dfc$target());
		// The lookups follow the front; a new target rebuilds them.
		if (front != this.cytavo$outputFront) {
			// The old lookups are dropped before the sides are re-added, so the front never
			// appears among them.
			this.cytavo$outputs.clear();
			for (Direction direction : Direction.values())
				if (direction != front)
					this.cytavo$outputs.add(Caps.createCache(EnergyCaps.RECEIVER,server,this.worldPosition.relative(direction),direction.getOpposite()));
			this.cytavo$outputFront = front;
		}
		for (BlockLookupCache<EnergyHandler> cache : this.cytavo$outputs) {
			EnergyHandler target = cache.find();
			// Self, absent or non-direct receivers and any handler already listed are skipped, so
			// a machine touching two sides is offered power only once.
			if (target == null || target == (Object)this || !target.canReceiveDirectly() || this.cytavo$flush.contains(target)) continue;
			this.cytavo$flush.add(target);
		}
		// finally clears the scratch list even if provideDirect throws, so no stale receivers
		// carry into the next call.
		try { return PowerNetwork.provideDirect((EnergyHandler)(Object)this,this.cytavo$flush); } finally { this.cytavo$flush.clear(); }
	}

	// ==================== DfcAbsorber ====================

	@Override
	public double dfc$level() {
		return this.cytavo$level;
	}

	@Override
	public void dfc$level(double value) {
		// The same 0 to 1 rule is enforced here and on load; callers outside that range get an
		// exception, not a clamp.
		if (!Double.isFinite(value) || value < 0D || value > 1D) throw new IllegalArgumentException("Invalid DFC absorber level");
		// Setting an equal value returns early, so it does not dirty or resync.
		if (this.cytavo$level == value) return;
		this.cytavo$level = value;
		this.markChanged();
		// Only unit 18 is flagged, since the level is part of it.
		this.syncUnitsChanged(-1,1L << CYTAVO_ABSORBER_UNIT);
		this.networkPackNTTracking();
	}

	/** The beam from the core is drawn thicker the more energy it carries and the higher the level. */
	@Override
	public double dfc$renderMultiplier(long laserEnergy) {
		// Example: 10^6 energy gives 6 / 12 = 0.5, times level 0.5 gives 0.25; from 10^12 upward
		// the log term caps at 1.
		return laserEnergy <= 0L ? 0D : Math.min(1D,Math.log10(laserEnergy)/12D)*this.cytavo$level;
	}

	@Override
	public void dfc$explode() {
		// Removal marks the entity removed, so a second call in the same tick does nothing.
		if (this.level instanceof ServerLevel server && !this.isRemoved())
			DfcComponentFaults.absorber(server,this.worldPosition,this.dfc$target());
	}

	/**
	 * requested is the core energy (in millionths) this absorber's share took out of the core;
	 * supplied is the pulse it turns into, in SPK, absorbed on the next tick.
	 */
	@Override
	public void dfc$receiveFromCore(long requested,long supplied) {
		// Both amounts are checked, but only supplied changes state.
		if (requested < 0L || supplied < 0L) throw new IllegalArgumentException("Negative DFC absorption");
		// The add saturates, so pulses arriving before the next tick pile up and stop at
		// Long.MAX_VALUE instead of wrapping.
		this.joules = DfcEnergy.addSaturated(this.joules,supplied);
	}

	@Override
	public FluidTankNTM dfc$exhaust() {
		return this.cytavo$output;
	}

	@Override
	public long dfc$received() {
		return this.cytavo$received;
	}

	@Override
	public long dfc$cableTransfer() {
		return this.cytavo$cableTransfer;
	}

	/** How far the exhaust has backed up, in percent. */
	@Override
	public int dfc$stress() {
		// The arithmetic is in long so 100 × fill cannot overflow int; for example, 16,000 of
		// 64,000 gives 25, and a zero-capacity tank reads as fully backed up.
		return this.cytavo$output.getMaxFill() == 0 ? 100 : (int)(100L*this.cytavo$output.getFill()/this.cytavo$output.getMaxFill());
	}

	@Override
	public int dfc$fanAngle() {
		// Truncated to whole degrees.
		return (int)this.cytavo$fanAngle;
	}

	@Override
	public double dfc$joulesPerSecond() {
		return this.cytavo$joulesPerSecond;
	}

	/** Client tick: smooths the received rate over about a second and turns the fan with it. */
	@Override
	public void dfc$clientSample() {
		// Exponential smoothing by 0.05 per tick: with a steady input of 10^6 per tick, the first
		// sample goes from 0 to 50,000.
		this.cytavo$joulesPerSecond += (this.cytavo$received-this.cytavo$joulesPerSecond)*0.05D;
		// The log keeps the spin modest: 10^6 gives about 24 degrees per tick, and the 45-degree
		// cap is reached near 1.8 × 10^11.
		float speed = (float)Math.min(45D,Math.log10(1D+this.cytavo$joulesPerSecond)*4D);
		this.cytavo$fanAngle = (this.cytavo$fanAngle+speed)%360F;
	}

	// ==================== SPKReceiver ====================

	@Override
	public long getSPK() {
		return this.joules;
	}

	@Override
	public long getMaxSPK() {
		// When disabled, no SPK capacity is advertised.
		return DfcRuntimeData.enabled() ? Long.MAX_VALUE : 0L;
	}

	@Override
	public void setSPK(long value) {
		if (value < 0L) throw new IllegalArgumentException("Negative DFC SPK");
		if (this.joules != value) {
			this.joules = value;
			this.markChanged();
		}
	}

	@Override
	public boolean canConnectSPK(@Nullable Direction side) {
		// A null side is never connectable.
		return DfcRuntimeData.enabled() && side != null;
	}

	/** Only the front, the face turned toward the target, takes beams; a beam on any other face wrecks the absorber. */
	@Override
	public boolean isInputPreferrable(@Nullable Direction side) {
		// The front is recomputed from the target on every call, so retargeting moves the
		// accepting face at once.
		return side != null && side == DfcAiming.front(this.worldPosition,this.dfc$target());
	}

	@Override
	public long transferSPK(long spk,boolean simulate) {
		// A negative amount is rejected before any state is read.
		if (spk < 0L) throw new IllegalArgumentException("Negative SPK transfer");
		// acceptPending decides how much of the offer fits beside the SPK already pending.
		long accepted = DfcEnergy.acceptPending(this.joules,spk);
		// A simulated call reports the same remainder but leaves joules and the dirty flag
		// untouched.
		if (!simulate && accepted > 0L) {
			this.joules += accepted;
			this.markChanged();
		}
		// The caller gets back what was not accepted.
		return spk-accepted;
	}

	@Inject(method = "receiveLaserEnergy", at = @At("HEAD"), cancellable = true)
	private void cytavo$beam(Level level,BlockPos emitter,long delivered,Direction emitterSide,CallbackInfo ci) {
		// When disabled, the host handles the beam itself.
		if (!DfcRuntimeData.enabled()) return;
		ci.cancel();
		// emitterSide is the emitter's face, so its opposite is the face of this block that was
		// hit; whatever transferSPK does not accept is discarded.
		if (this.isInputPreferrable(emitterSide.getOpposite())) this.transferSPK(delivered,false);
		else this.dfc$explode();
	}

	// ==================== Control ====================

	@Override
	public List<String> getInEvents() {
		// While disabled, the block advertises no control events.
		if (!DfcRuntimeData.enabled()) return List.of();
		return List.of("set_absorber_level");
	}

	@Override
	public void receiveEvent(BlockPos from,ControlEvent e) {
		// Events that arrive while disabled are ignored.
		if (!DfcRuntimeData.enabled()) return;
		// The level arrives in percent, like the screen shows it.
		if (e.name.equals("set_absorber_level"))
			this.dfc$level(Math.clamp(CEControlQueries.number(e,ControlEvents.LEVEL)/100D,0D,1D));
	}

	@Override
	public Map<String,DataValue> getQueryData() {
		// The query map is empty while disabled.
		if (!DfcRuntimeData.enabled()) return Map.of();
		// The level is reported in percent to match the control input; received and power are
		// converted to float.
		return Map.of(
				"level",new DataValueFloat((float)(this.cytavo$level*100D)),
				"received",new DataValueFloat(this.cytavo$received),
				"power",new DataValueFloat(this.power)
		);
	}

	// ==================== Save, sync, menu ====================

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$save(ValueOutput output,CallbackInfo ci) {
		output.putDouble("cytavo_level",this.cytavo$level);
		// The exhaust is written as its own child so it can be loaded separately.
		this.cytavo$output.serialize(output.child("cytavo_exhaust"));
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$load(ValueInput input,CallbackInfo ci) {
		// Saves without the key load with the full level, 1.0.
		double level = input.getDoubleOr("cytavo_level",1D);
		// An out-of-range saved level throws instead of loading.
		if (!Double.isFinite(level) || level < 0D || level > 1D) throw new IllegalStateException("Invalid saved DFC absorber level");
		this.cytavo$level = level;
		// A missing exhaust child leaves the tank as constructed, empty.
		input.child("cytavo_exhaust").ifPresent(this.cytavo$output::deserialize);
	}

	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cytavo$mask(long mask) {
		// Unit 18 is always added to the host's mask, whether or not the switch is on.
		return mask|1L << CYTAVO_ABSORBER_UNIT;
	}

	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$write(int unit,ByteBuf output,CallbackInfo ci) {
		// Other units fall through to the host's writer.
		if (unit != CYTAVO_ABSORBER_UNIT) return;
		// readSyncUnit reads these back in the same order.
		output.writeDouble(this.cytavo$level);
		output.writeLong(this.cytavo$received);
		output.writeLong(this.cytavo$cableTransfer);
		this.cytavo$output.packetSerialize(output);
		// Cancelling keeps the host from writing anything more for this unit.
		ci.cancel();
	}

	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$read(int unit,ByteBuf input,CallbackInfo ci) {
		if (unit != CYTAVO_ABSORBER_UNIT) return;
		// The read order must match cytavo$write exactly: double, long, long, then the tank.
		this.cytavo$level = input.readDouble();
		this.cytavo$received = input.readLong();
		this.cytavo$cableTransfer = input.readLong();
		this.cytavo$output.packetDeserialize(input);
		ci.cancel();
	}

	/**
	 * Same switch as the injector: while enabled, the addon's receiver menu replaces the host's.
	 */
	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
	private void cytavo$menu(int syncId,Inventory inventory,Player player,CallbackInfoReturnable<AbstractContainerMenu> cir) {
		if (DfcRuntimeData.enabled())
			cir.setReturnValue(new DfcReceiverMenu(syncId,inventory,(DfcReceiverBlockEntity)(Object)this));
	}
}
