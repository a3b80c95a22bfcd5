/*
 * Replaces much of the DFC emitter block entity's behavior with its own whenever
 * DfcRuntimeData.enabled() is true; most injections return early and let the target run when it is
 * false. Each server tick spends stored power to add to joules, fires all joules through DfcLaser
 * at dfc$target() and then clears them. The tick first consumes coolant from tank into a separate
 * exhaust tank. Joules can also arrive through the SPK methods or incoming laser energy. The laser
 * result and the exhaust tank reach clients in sync unit 18, which must be written and read in the
 * same field order.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncBindings;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcCoolant;
import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.blockentity.machine.dfc.DfcEnergy;
import com.cytavo.blockentity.machine.dfc.DfcLaser;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.network.SPKReceiver;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DfcEmitterMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DfcEmitterBlockEntity.class, remap = false)
abstract class MixinBlockEntityCoreEmitter extends MachineBlockEntity implements BlockEntityControllable,DfcEmitter,SPKReceiver {
	protected MixinBlockEntityCoreEmitter(BlockEntityType<?> type,BlockPos pos,BlockState state,int inventorySize) {
		super(type,pos,state,inventorySize);
	}
	@Override
	public List<String> getInEvents() {
		if (!DfcRuntimeData.enabled()) return List.of();
		return List.of("set_booster_level", "set_booster_active");
	}

	@Override
	public void receiveEvent(BlockPos from,ControlEvent e) {
		if (!DfcRuntimeData.enabled()) return;
		DfcEmitterBlockEntity self = (DfcEmitterBlockEntity) (Object) this;
		if (e.name.equals("set_booster_active")) {
			// Any value of 1.0 or more turns the booster on, and anything lower turns it off.
			boolean active = e.get(ControlEvents.BOOSTER_ACTIVE).value() >= 1.0f;
			// The sync setter and markChanged run only on a real change, so repeated identical
			// events mark nothing.
			if (self.isOn!=active) {
				self.hbm$syncSet$DfcEmitterBlockEntity$isOn(active);
				self.markChanged();
			}
		} else if (e.name.equals("set_booster_level")) {
			// The level is rounded, so 42.6 becomes 43. It is not clamped here: 250 is stored, and
			// the next tick clamps it to 100.
			int w = Math.round(CEControlQueries.number(e, ControlEvents.LEVEL));
			if (self.watts!=w) {
				self.hbm$syncSet$DfcEmitterBlockEntity$watts(w);
				self.markChanged();
			}
		}
	}
	@Override
	public Map<String, DataValue> getQueryData() {
		if (!DfcRuntimeData.enabled()) return Map.of();
		DfcEmitterBlockEntity self = (DfcEmitterBlockEntity) (Object) this;
		return Map.of(
				"active", new DataValueBoolean(self.isOn),
				"level", new DataValueFloat(self.watts),
				"emitted", new DataValueFloat(self.prev)
		);
	}

	@Shadow public long power;
	@Shadow public long joules;
	@Shadow public long prev;
	@Shadow public int watts;
	@Shadow public int beam;
	@Shadow public boolean isOn;
	/**
	 * Exhaust tank of 64000 units, filled by DfcCoolant.consume and offered to neighbors through
	 * getSendingTanks, saved under "cytavo_exhaust" and synced in unit 18.
	 */
	@Unique private final FluidTankNTM cytavo$output = new FluidTankNTM(CursedFluids.pyrogel(),64000);
	@Shadow @Final public FluidTankNTM tank;

	@Unique private final FluidTankNTM[] cytavo$sending = new FluidTankNTM[] {cytavo$output};
	@Unique private boolean cytavo$active;
	/**
	 * Stays null until the first shot or a call to dfc$ray(hit).
	 */
	@Unique private @Nullable BlockHitResult cytavo$ray;
	@Unique private long cytavo$accepted;
	@Unique private long cytavo$dissipated;

	// sync bit 0x40000 (unit 18) carries the exhaust tank and the laser state
	static {
		// 262144 is 0x40000, the same bit as the mask added in cytavo$mask and set in the tick's
		// units.
		SyncBindings.field(
				MixinBlockEntityCoreEmitter.class,
				"cytavo$output",
				3,
				262144L
		);
	}

	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
	private void cytavo$tick(CallbackInfo ci) {
		if (!DfcRuntimeData.enabled()) return;
		// From here on the target's own tickServer body never runs while the feature is enabled.
		ci.cancel();
		this.networkPackNT(250);
		// Snapshots of every synced value, compared after the tick to build the change mask.
		boolean oldActive = this.cytavo$active;
		long oldAccepted = this.cytavo$accepted;
		long oldDissipated = this.cytavo$dissipated;
		int oldBeam = this.beam;
		long oldPower = this.power;
		long oldJoules = this.joules;
		long oldPrev = this.prev;
		int oldInputFill = this.tank.getFill();
		int oldOutputFill = this.cytavo$output.getFill();
		int oldWatts = this.watts;
		this.watts = Math.clamp(this.watts,1,100);
		// Power cost per tick is watts × 500,000. At watts 100 that is 50,000,000, and at watts 1
		// it is 500,000.
		long emitRFTaxed = (long)this.watts*1000000000L*5/10000;
		// The laser result fields reset each tick, so they stay zero unless a shot happens below.
		this.cytavo$active = false;
		this.cytavo$dissipated = 0L;
		this.cytavo$accepted = 0L;
		this.beam = 0;
		// coolant is only needed while there is energy left to handle
		if ((this.joules>0L||this.prev>0L)&&!DfcCoolant.consume(this.level,this.worldPosition,this.tank,this.cytavo$output)) return;

		if (this.isOn) {
			// If power is short, no charge is added, but joules already received through SPK still
			// fire.
			if (this.power>=emitRFTaxed) {
				this.power -= emitRFTaxed;
				// Adds watts × 100 per tick, so 100 watts gives 10,000.
				this.joules = DfcEnergy.addSaturated(this.joules,(long)this.watts*100L);
			}
			// prev is taken before firing, because joules is zeroed after the shot.
			this.prev = this.joules;
			if (this.joules>0L) {
				this.cytavo$active = true;
				DfcLaser.Delivery shot = DfcLaser.fire(this.level,this.worldPosition,this.dfc$target(),this.joules);
				this.cytavo$ray = shot.hit();
				this.cytavo$accepted = shot.accepted();
				this.cytavo$dissipated = shot.dissipated();
				// beam is the distance rounded to whole blocks.
				this.beam = (int)Math.round(this.Vec3Distance(this.cytavo$ray));
				this.joules = 0L;
			}
		}else{
			this.joules = 0L;
			this.prev = 0L;
		}
		// beam and the laser result fields are left out here. They only affect the sync mask
		// below.
		if (oldPower!=this.power||oldJoules!=this.joules||oldPrev!=this.prev||oldInputFill!=this.tank.getFill()||oldOutputFill!=this.cytavo$output.getFill()||oldWatts!=this.watts)
			this.markChanged();
		long units = 0L;
		// Bits 0 to 3 mark power, watts, prev and beam in sync group 1. Bit 18 marks the unit that
		// cytavo$write handles.
		if (oldPower!=this.power) units |= 1L;
		if (oldWatts!=this.watts) units |= 1L << 1;
		if (oldPrev!=this.prev) units |= 1L << 2;
		if (oldBeam!=this.beam) units |= 1L << 3;
		if (oldActive!=this.cytavo$active||oldAccepted!=this.cytavo$accepted||oldDissipated!=this.cytavo$dissipated)
			units |= 0x40000L;
		if (units!=0L) this.syncUnitsChanged(1,units);
	}

	@Unique
	private double Vec3Distance(BlockHitResult result) {
		// Measures from the block's center. A hit 10 blocks straight out from the center gives
		// 10.0.
		return Vec3.atCenterOf(this.worldPosition).distanceTo(result.getLocation());

	}

	@Override
	public boolean dfc$active() {
		return this.cytavo$active;
	}

	@Override
	public @Nullable BlockHitResult dfc$ray() {
		return this.cytavo$ray;
	}

	@Override
	public void dfc$ray(BlockHitResult hit) {
		this.cytavo$ray = hit;
	}

	@Override
	public FluidTankNTM dfc$exhaust() {
		return this.cytavo$output;
	}

	@Override
	public long dfc$accepted() {
		return this.cytavo$accepted;
	}

	@Override
	public long dfc$dissipated() {
		return this.cytavo$dissipated;
	}

	// ==================== SPKReceiver ====================

	@Override
	public long getSPK() {
		// The SPK buffer is the same joules field that the tick fires and then clears.
		return this.joules;
	}

	@Override
	public long getMaxSPK() {
		return DfcRuntimeData.enabled() ? Long.MAX_VALUE : 0L;
	}
	@Override
	public void setSPK(long value) {
		// Negative values are rejected before any change, so joules never goes below zero by this
		// path.
		if (value<0L) throw new IllegalArgumentException("Negative DFC SPK");
		if (this.joules!=value) {
			this.joules = value;
			this.markChanged();
		}
	}
	@Override
	public boolean canConnectSPK(@Nullable Direction side) {
		// Requires a real side: a null side never connects.
		return DfcRuntimeData.enabled()&&side!=null;
	}
	@Override
	public boolean isInputPreferrable(@Nullable Direction side) {
		// Every non-null side except the face that DfcAiming.front reports for the current target
		// accepts input.
		return side!=null&&side!=DfcAiming.front(this.worldPosition,this.dfc$target());
	}

	@Override
	public FluidTankNTM[] getSendingTanks() {
		// Only the exhaust tank is offered. The coolant input tank is never sent out.
		return DfcRuntimeData.enabled() ? this.cytavo$sending : FluidTankHandler.NO_TANKS;
	}

	@Inject(method = "appendReadout", at = @At("HEAD"), cancellable = true)
	private void cytavo$readout(CallbackInfo ci) {
		// While enabled, the target's readout is suppressed entirely.
		if (DfcRuntimeData.enabled()) ci.cancel();
	}

	@Inject(method = "receiveLaserEnergy", at = @At("HEAD"), cancellable = true)
	private void cytavo$beam(Level level,BlockPos emitter,long delivered,Direction emitterSide,CallbackInfo ci) {
		if (!DfcRuntimeData.enabled()) return;
		ci.cancel();
		// The side is flipped before the check, so energy is accepted unless it arrives on the
		// front face.
		if (this.isInputPreferrable(emitterSide.getOpposite())) this.transferSPK(delivered,false);
	}

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$save(ValueOutput output,CallbackInfo ci) {
		this.cytavo$output.serialize(output.child("cytavo_exhaust"));
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$load(ValueInput input,CallbackInfo ci) {
		// Data saved without this child leaves the exhaust tank as constructed.
		input.child("cytavo_exhaust").ifPresent(this.cytavo$output::deserialize);
	}

	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cytavo$mask(long mask) {
		// Bit 18 is added regardless of the enabled flag, so write and read below always handle
		// unit 18.
		return mask|0x40000L;
	}

	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$write(int handle,ByteBuf output,CallbackInfo ci) {
		// Other handles fall through to the target's own writer.
		if (handle!=18) return;
		// This order of boolean, two longs and then the tank must match cytavo$read exactly.
		output.writeBoolean(this.cytavo$active);
		output.writeLong(this.cytavo$accepted);
		output.writeLong(this.cytavo$dissipated);
		this.cytavo$output.packetSerialize(output);
		ci.cancel();
	}

	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$read(int handle,ByteBuf input,CallbackInfo ci) {
		// Other handles fall through to the target's own reader.
		if (handle!=18) return;
		this.cytavo$active = input.readBoolean();
		this.cytavo$accepted = input.readLong();
		this.cytavo$dissipated = input.readLong();
		this.cytavo$output.packetDeserialize(input);
		ci.cancel();
	}

	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
	private void cytavo$menu(int syncId,Inventory targetInventory,Player player,CallbackInfoReturnable<AbstractContainerMenu> cir) {
		// When disabled, the target's createMenu runs and supplies its own menu.
		if (DfcRuntimeData.enabled())
			cir.setReturnValue(new DfcEmitterMenu(syncId,targetInventory,(DfcEmitterBlockEntity)(Object)this));
	}
}
