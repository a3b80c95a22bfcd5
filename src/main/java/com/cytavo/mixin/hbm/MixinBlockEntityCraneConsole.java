/*
 * Lets the control-event network drive and observe the RBMK crane console. A remote
 * "rbmk_crane_move" event stores a pending direction bitmask (1 up, 2 down, 4 left, 8 right). The
 * tail of steer turns that mask into a fixed 20-tick step, but only while no player key is held.
 * Held player keys cancel remote steps and are rebroadcast instead. "rbmk_crane_load" requests a
 * lift, and each store to liftRequested during tickServer broadcasts that event back out. The step
 * state is saved with the block entity and validated when loaded.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.RBMKCraneConsoleBlockEntity;
import com.hbm.extprop.PlayerState;
import com.hbm.handler.CraneKey;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RBMKCraneConsoleBlockEntity.class)
public abstract class MixinBlockEntityCraneConsole implements BlockEntityControllable {

	@Override
	public List<String> getInEvents() {
		return List.of("rbmk_crane_move","rbmk_crane_load");
	}

	@Override
	public List<String> getOutEvents() {
		return List.of("rbmk_crane_move","rbmk_crane_load");
	}

	/**
	 * A step lasts 20 ticks at 0.05 per tick, so it moves the hook 1.0 on each active axis unless
	 * the span clamps it.
	 */
	@Unique private static final int cytavo$STEP_TICKS = 20;
	@Unique private static final double cytavo$STEP_SPEED = 0.05D;
	/**
	 * Direction waiting for the current step to end; a newer move event overwrites it rather than
	 * queueing.
	 */
	@Unique private int cytavo$pending;
	@Unique private int cytavo$direction;
	/**
	 * Ticks left in the active step; it is zero exactly when cytavo$direction is zero.
	 */
	@Unique private int cytavo$remaining;
	/**
	 * Player keys seen during the current steer call, with 16 marking LOAD.
	 */
	@Unique private int cytavo$nativeKeys;

	@Unique
	private static int cytavo$normalize(int direction) {
		// Clears both bits of an opposing pair and passes the other bits through: 7 (up, down,
		// left) becomes 4, and 15 becomes 0.
		if ((direction & 3) == 3) direction &= ~3;
		if ((direction & 12) == 12) direction &= ~12;
		return direction;
	}

	// add own data to queries
	@Override
	public Map<String, DataValue> getQueryData() {
		RBMKCraneConsoleBlockEntity self = (RBMKCraneConsoleBlockEntity)(Object)this;
		// Reports hook offsets only while rigged; posX is hookLeft negated and posY is hookFront.
		if (self.rigged) return Map.of(
				"posX",new DataValueFloat((float)-self.hookLeft),
				"posY",new DataValueFloat((float)self.hookFront)
		);
		return Map.of();
	}

	// respond to requests for event
	@Override
	public void receiveEvent(BlockPos event,ControlEvent controlEvent) {
		RBMKCraneConsoleBlockEntity self = (RBMKCraneConsoleBlockEntity)(Object)this;
		// Remote events are dropped while the crane is unrigged or lifting.
		if (!self.rigged || self.isLifting()) return;
		if (controlEvent.name.equals("rbmk_crane_move")) {
			int direction = (controlEvent.get(ControlEvents.UP).value()?1:0)
					|(controlEvent.get(ControlEvents.DOWN).value()?2:0)
					|(controlEvent.get(ControlEvents.LEFT).value()?4:0)
					|(controlEvent.get(ControlEvents.RIGHT).value()?8:0);
			direction = cytavo$normalize(direction);
			// markChanged runs only when the pending mask differs, but the normalized direction is
			// echoed to subscribers every time.
			if (cytavo$pending != direction) {
				cytavo$pending = direction;
				self.markChanged();
			}
			cytavo$broadcastMove(direction);
		} else if (controlEvent.name.equals("rbmk_crane_load") && !liftRequested) {
			self.requestLift();
			self.markChanged();
		}
	}

	@Inject(method = "steer",at = @At("HEAD"))
	private void cytavo$readControls(boolean hover, CallbackInfo ci) {
		// Reset at the start of each call so that nativeKeys reflects only this call's held()
		// queries.
		cytavo$nativeKeys = 0;
	}

	@WrapOperation(method = "steer",at = @At(value = "INVOKE",target = "Lcom/hbm/extprop/PlayerState;held(Lcom/hbm/handler/CraneKey;)Z"))
	private boolean cytavo$nativeControl(PlayerState player, CraneKey key, Operation<Boolean> original) {
		// Records each held key and returns the original result unchanged.
		boolean held = original.call(player,key);
		if (held) cytavo$nativeKeys |= switch (key) {
			case UP -> 1;
			case DOWN -> 2;
			case LEFT -> 4;
			case RIGHT -> 8;
			case LOAD -> 16;
		};
		return held;
	}

	@Inject(method = "steer",at = @At("TAIL"))
	private void cytavo$advanceRemote(boolean hover, CallbackInfo ci) {
		// Hover calls leave the remote state untouched.
		if (hover) return;
		RBMKCraneConsoleBlockEntity self = (RBMKCraneConsoleBlockEntity)(Object)this;
		boolean changed = false;
		if (cytavo$nativeKeys == 0 && self.rigged && !self.isLifting() && !liftRequested) {
			// A pending direction starts only after the previous step has finished, so steps never
			// overlap.
			if (cytavo$remaining == 0 && cytavo$pending != 0) {
				cytavo$direction = cytavo$pending;
				cytavo$pending = 0;
				cytavo$remaining = cytavo$STEP_TICKS;
			}
			if (cytavo$remaining > 0) {
				// x is +1 for up, -1 for down, and 0 for both or neither; z is +1 for left and -1
				// for right. For direction 9 (up, right), x is 1 and z is -1, so hookFront changes
				// by +0.05 and hookLeft by -0.05, clamped to the spans, with tilts of 30 and -30.
				int x = (cytavo$direction&1)-((cytavo$direction&2)>>1);
				int z = ((cytavo$direction&4)>>2)-((cytavo$direction&8)>>3);
				self.hbm$syncSet$RBMKCraneConsoleBlockEntity$hookFront(Math.clamp(self.hookFront+x*cytavo$STEP_SPEED,-self.spanBack,self.spanFront));
				self.hbm$syncSet$RBMKCraneConsoleBlockEntity$hookLeft(Math.clamp(self.hookLeft+z*cytavo$STEP_SPEED,-self.spanRight,self.spanLeft));
				self.tiltFront = x*30;
				self.tiltLeft = z*30;
				// Clearing direction on the last tick keeps it zero whenever remaining is zero,
				// which the load check requires.
				if (--cytavo$remaining == 0) cytavo$direction = 0;
				changed = true;
			}
		} else {
			// Any player input, or an unrigged or busy crane, discards remote steps. Held movement
			// keys are rebroadcast without the LOAD bit, and a zero mask sends nothing.
			changed = cytavo$pending != 0 || cytavo$direction != 0 || cytavo$remaining != 0;
			cytavo$direction = cytavo$pending = cytavo$remaining = 0;
			cytavo$broadcastMove(cytavo$normalize(cytavo$nativeKeys&15));
		}
		if (changed) self.markChanged();
	}

	@Unique
	private void cytavo$broadcastMove(int direction) {
		if (direction == 0) return;
		ControlEventSystem.get(getControlWorld()).broadcastToSubscribed(this,ControlEvent.newEvent("rbmk_crane_move")
				.set(ControlEvents.UP,new DataValueBoolean((direction&1)!=0))
				.set(ControlEvents.DOWN,new DataValueBoolean((direction&2)!=0))
				.set(ControlEvents.LEFT,new DataValueBoolean((direction&4)!=0))
				.set(ControlEvents.RIGHT,new DataValueBoolean((direction&8)!=0)));
	}

	@Shadow(remap = false) private boolean liftRequested;
	@Unique private double cytavo$beforeProgress;
	@Unique private boolean cytavo$beforeLoading;

	@Inject(method = "tickServer",at = @At("HEAD"))
	private void cytavo$beforeTick(CallbackInfo ci) {
		// Snapshots lift and liftRequested so the tail marks the entity changed only when the tick
		// altered them.
		cytavo$beforeProgress = ((RBMKCraneConsoleBlockEntity)(Object)this).lift;
		cytavo$beforeLoading = liftRequested;
	}

	/**
	 * Runs after each store to liftRequested inside tickServer and broadcasts a load event that
	 * carries no values.
	 */
	@Inject(method = "tickServer",at = @At(value = "FIELD",shift = At.Shift.AFTER,opcode = Opcodes.PUTFIELD,target = "Lcom/hbm/blockentity/machine/rbmk/RBMKCraneConsoleBlockEntity;liftRequested:Z"))
	private void cytavo$loadFinished(CallbackInfo ci) {
		ControlEventSystem.get(getControlWorld()).broadcastToSubscribed(this,ControlEvent.newEvent("rbmk_crane_load"));
	}

	@Inject(method = "tickServer",at = @At("TAIL"))
	private void cytavo$afterTick(CallbackInfo ci) {
		RBMKCraneConsoleBlockEntity self = (RBMKCraneConsoleBlockEntity)(Object)this;
		if (cytavo$beforeProgress != self.lift || cytavo$beforeLoading != liftRequested) self.markChanged();
	}

	@Inject(method = "loadAdditional",at = @At("TAIL"))
	private void cytavo$loaded(ValueInput input, CallbackInfo ci) {
		cytavo$pending = input.getIntOr("cytavoCranePending",0);
		cytavo$direction = input.getIntOr("cytavoCraneDirection",0);
		cytavo$remaining = input.getIntOr("cytavoCraneRemaining",0);
		// Rejects stored state that normalize would change, bits above 15, remaining outside
		// 0..20, or remaining and direction disagreeing on zero. For example, direction 4 with
		// remaining 0 throws.
		if (cytavo$pending != cytavo$normalize(cytavo$pending) || (cytavo$pending&~15) != 0
				|| cytavo$direction != cytavo$normalize(cytavo$direction) || (cytavo$direction&~15) != 0
				|| cytavo$remaining < 0 || cytavo$remaining > cytavo$STEP_TICKS
				|| (cytavo$remaining == 0) != (cytavo$direction == 0)) throw new IllegalArgumentException("Invalid remote crane step");
	}

	@Inject(method = "saveAdditional",at = @At("TAIL"))
	private void cytavo$saved(ValueOutput output, CallbackInfo ci) {
		// Missing keys read back as 0, which loads as an idle crane.
		output.putInt("cytavoCranePending",cytavo$pending);
		output.putInt("cytavoCraneDirection",cytavo$direction);
		output.putInt("cytavoCraneRemaining",cytavo$remaining);
	}
}
