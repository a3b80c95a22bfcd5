/*
 * Replaces the stabilizer's server tick whenever DFC mode is enabled and leaves the host tick
 * alone otherwise. Each tick finds the aimed core in range and registers with it. If the lens is
 * unworn and the buffer covers the demand, it stabilizes the core, pays the HE and adds wear. The
 * active flag and the lens item id then go to clients through an extra sync unit 18, which the
 * mask, write and read hooks add to the host protocol.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.DfcStabilizer;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DfcStabilizerMenu;
import com.cytavo.items.machine.DfcLens;
import com.cytavo.items.machine.DfcLensTooltip;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the host's DFC stabilizer hold the core's field through a lens. While it has a core in
 * range, an unworn lens and power for its level, it stabilizes the core by level/100 times the
 * lens's field modifier and hands the core the lens's energy modifier. It spends watts⁴ times the
 * lens's drain modifier in HE per tick and wears the lens by its level; a worn-out lens breaks.
 */
@Mixin(value = DfcStabilizerBlockEntity.class, remap = false)
abstract class MixinBlockEntityCoreStabilizer extends MachineBlockEntity implements BlockEntityControllable,DfcStabilizer {
	/**
	 * Only satisfies the compiler for the MachineBlockEntity superclass; Mixin does not run a
	 * mixin's constructor.
	 */
	protected MixinBlockEntityCoreStabilizer(BlockEntityType<?> type,BlockPos pos,BlockState state,int inventorySize) {
		super(type,pos,state,inventorySize);
	}

	/** Sync unit 18 (bit 0x40000): activity and lens. */
	@Unique private static final int CYTAVO_STABILIZER_UNIT = 18;

	@Shadow public long power;
	@Shadow public int watts;

	/**
	 * True only for a tick in which the core was stabilized; it is reset at the start of every
	 * tick and sent to clients in unit 18.
	 */
	@Unique private boolean cytavo$active;
	/** Registry id of the lens item in use, -1 without one. */
	@Unique private int cytavo$lens = -1;

	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
	private void cytavo$tick(CallbackInfo ci) {
		if (!DfcRuntimeData.enabled()) return;
		// Cancelling at HEAD skips the host tick body entirely, so none of the stock stabilizer
		// logic runs while DFC mode is on.
		ci.cancel();
		ServerLevel server = (ServerLevel)this.level;
		DfcStabilizerBlockEntity self = (DfcStabilizerBlockEntity)(Object)this;
		// The old values are kept so that, at the end, only the units whose data changed get
		// flagged for sync.
		boolean oldActive = this.cytavo$active;
		int oldLens = this.cytavo$lens;
		long oldPower = this.power;
		// Pins whatever a control event set to 1..100.
		if (this.watts < 1 || this.watts > 100) self.hbm$syncSet$DfcStabilizerBlockEntity$watts(Math.clamp(this.watts,1,100));
		ItemStack stack = this.inventory.get(0);
		DfcLens lens = stack.getItem() instanceof DfcLens held ? held : null;
		DfcChamberBlockEntity core = DfcAiming.core(server,this.worldPosition,this.dfc$target(),DfcRuntimeData.COMPONENT_RANGE.get());
		// The core is recorded every tick, null included.
		this.dfc$lastCore(core);
		this.cytavo$active = false;
		if (core != null && lens != null) {
			core.dfc$component(this.worldPosition.asLong());
			// 100 watts with a neutral lens cost 100,000,000 HE per tick.
			long demand = (long)(Math.pow(this.watts,4)*lens.dfc$drainModifier());
			long wear = DfcLensTooltip.wear(stack);
			// A worn lens or a short buffer gets no partial service: the core gets nothing and no
			// HE or wear is spent. Example: at level 10, a lens with drain modifier 2 demands
			// 10⁴×2 = 20,000 HE.
			if (wear < lens.dfc$maximumWear() && this.power >= demand) {
				// Level 50 with field modifier 1.5 passes 50/100×1.5 = 0.75 to the core.
				core.dfc$stabilize(this.watts/100D*lens.dfc$fieldModifier(),lens.dfc$energyModifier());
				this.power -= demand;
				this.cytavo$active = true;
				// Wear grows by the level. With maximum wear 1000, a wear of 950 at level 60
				// reaches 1010, so the slot is emptied instead of storing the new wear.
				wear += this.watts;
				if (wear >= lens.dfc$maximumWear()) this.inventory.set(0,ItemStack.EMPTY);
				else DfcLensTooltip.wear(stack,wear);
				this.setChanged();
			}
		}
		// The slot is read again because a broken lens was just replaced by an empty stack.
		ItemStack held = this.inventory.get(0);
		this.cytavo$lens = held.isEmpty() ? -1 : BuiltInRegistries.ITEM.getId(held.getItem());
		if (oldPower != this.power) this.markChanged();
		// Bit 0 is raised when power changed; bit 18 is raised when activity or the lens changed.
		long units = 0L;
		if (oldPower != this.power) units |= 1L;
		if (oldActive != this.cytavo$active || oldLens != this.cytavo$lens) units |= 1L << CYTAVO_STABILIZER_UNIT;
		if (units != 0L) this.syncUnitsChanged(1,units);
		this.networkPackNT(25);
	}

	@Override
	public boolean dfc$active() {
		return this.cytavo$active;
	}

	@Override
	public int dfc$lensIndex() {
		return this.cytavo$lens;
	}

	@Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
	private void cytavo$slot(int slot,ItemStack stack,CallbackInfoReturnable<Boolean> cir) {
		// Any DFC lens goes into the lens slot, the addon's focus lenses as well.
		if (DfcRuntimeData.enabled()) cir.setReturnValue(slot == 0 && stack.getItem() instanceof DfcLens);
	}

	/**
	 * With DFC mode off no events are exposed, so control networks have nothing to send here.
	 */
	@Override
	public List<String> getInEvents() {
		if (!DfcRuntimeData.enabled()) return List.of();
		return List.of("set_stabilizer_level");
	}

	@Override
	public void receiveEvent(BlockPos from,ControlEvent e) {
		if (!DfcRuntimeData.enabled()) return;
		if (e.name.equals("set_stabilizer_level")) {
			// Rounded here and clamped to 1..100 on the next tick.
			int w = Math.round(CEControlQueries.number(e,ControlEvents.LEVEL));
			// Only a real change is written and marked. A level of 42.6 becomes 43, and 0 or 250
			// are stored as they are until the tick pins them to 1 or 100.
			if (this.watts != w) {
				((DfcStabilizerBlockEntity)(Object)this).hbm$syncSet$DfcStabilizerBlockEntity$watts(w);
				this.markChanged();
			}
		}
	}

	@Override
	public Map<String,DataValue> getQueryData() {
		if (!DfcRuntimeData.enabled()) return Map.of();
		// A fixed three-entry snapshot; level and power are reported as floats.
		return Map.of(
				"active",new DataValueBoolean(this.cytavo$active),
				"level",new DataValueFloat(this.watts),
				"power",new DataValueFloat(this.power)
		);
	}

	@ModifyReturnValue(method = "syncUnitMask", at = @At("RETURN"), remap = false)
	private long cytavo$mask(long mask) {
		// Adding bit 18 to every mask the host returns makes the sync code visit unit 18, where
		// the write and read hooks below take over.
		return mask|1L << CYTAVO_STABILIZER_UNIT;
	}

	@Inject(method = "writeSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$write(int unit,ByteBuf output,CallbackInfo ci) {
		// Other units fall through to the host. Unit 18 is written here and the host call is
		// cancelled, so nothing else is appended for it.
		if (unit != CYTAVO_STABILIZER_UNIT) return;
		output.writeBoolean(this.cytavo$active);
		output.writeInt(this.cytavo$lens);
		ci.cancel();
	}

	@Inject(method = "readSyncUnit", at = @At("HEAD"), cancellable = true)
	private void cytavo$read(int unit,ByteBuf input,CallbackInfo ci) {
		if (unit != CYTAVO_STABILIZER_UNIT) return;
		// Reads in the order written: the active flag, then the lens id.
		this.cytavo$active = input.readBoolean();
		this.cytavo$lens = input.readInt();
		ci.cancel();
	}

	@Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
	private void cytavo$menu(int syncId,Inventory inventory,Player player,CallbackInfoReturnable<AbstractContainerMenu> cir) {
		// With DFC mode off the host's own menu is returned.
		if (DfcRuntimeData.enabled())
			cir.setReturnValue(new DfcStabilizerMenu(syncId,inventory,(DfcStabilizerBlockEntity)(Object)this));
	}
}
