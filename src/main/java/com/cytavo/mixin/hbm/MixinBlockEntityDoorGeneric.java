/*
 * Connects doors to the control event system. A "door_toggle" event requests a toggle using the
 * event's passcode, and changes of the door's phase are broadcast as "door_open_state". After
 * opening, closing, each server tick and each toggle request, the current phase is compared with
 * the last reported one, and an event is sent only when they differ. Loading sets the reported
 * value to the saved phase, so a reload does not send an event by itself.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValueFloat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DoorBlockEntity.class)
public abstract class MixinBlockEntityDoorGeneric implements BlockEntityControllable {
	@Override
	public List<String> getInEvents() {
		return List.of("door_toggle");
	}

	@Override
	public List<String> getOutEvents() {
		return List.of("door_open_state");
	}
	@Override
	public void receiveEvent(BlockPos pos, ControlEvent e) {
		if (e.name.equals("door_toggle")) {
			// The passcode is read as a number and truncated to int; the boolean result of
			// requestToggle is ignored.
			int passcode = (int)CEControlQueries.number(e,ControlEvents.PASSCODE);
			((DoorBlockEntity) (Object) this).requestToggle(passcode);
		}
	}

	/**
	 * This starts at 0 for a new door, so a first phase other than 0 is broadcast.
	 */
	@Unique
	private byte cytavo$reportedState;

	@Inject(
			method = { "logicOpen", "logicClose", "tickServer" },
			at = @At("TAIL")
	)
	private void cytavo$changed(CallbackInfo ci) {
		this.cytavo$broadcast();
	}

	@Inject(
			method = { "requestToggle(I)Z", "requestToggle(Lnet/minecraft/world/entity/player/Player;)Z" },
			at = @At("RETURN")
	)
	private void cytavo$toggled(CallbackInfoReturnable<Boolean> ci) {
		this.cytavo$broadcast();
	}

	@Inject(
			method = "loadAdditional",
			at = @At("TAIL")
	)
	private void cytavo$loaded(ValueInput in, CallbackInfo ci) {
		// Without this step, the first tick after loading would report the loaded phase as a
		// change.
		this.cytavo$reportedState = ((DoorBlockEntity)(Object)this).phase;
	}

	@Unique
	private void cytavo$broadcast() {
		DoorBlockEntity door = (DoorBlockEntity)(Object)this;
		// Client-side calls and unchanged phases return early; the reported state is updated
		// before the broadcast.
		if (!(door.getLevel() instanceof ServerLevel server) || door.phase == this.cytavo$reportedState)
			return;
		this.cytavo$reportedState = door.phase;
		ControlEventSystem.get(server).broadcastToSubscribed(
				this,
				ControlEvent.newEvent("door_open_state")
						.set(ControlEvents.STATE, new DataValueFloat(door.phase))
		);
	}
}
