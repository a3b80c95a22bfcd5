/*
 * Attaches runtime rifle data to every ItemStack: firing state fields, a target lock, a binding
 * value and an optional view, all read and written through the AMRifleTickState accessors. Storing
 * a state always sets the dirty flag, and storing a lock sets it only when a lock field changes;
 * amDirty reports the flag until amClean clears it. copy passes state and lock to the new stack
 * only when this stack is initialized, while the view reference is always handed over. amReset
 * clears flags, binding, lock and view but leaves the firing state fields holding their old
 * values.
 */
package com.cytavo.mixin;

import com.cytavo.items.weapon.AMRifleLock;
import com.cytavo.items.weapon.AMRifleState;
import com.cytavo.items.weapon.AMRifleTickState;
import com.cytavo.items.weapon.AMRifleView;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class MixinItemStack implements AMRifleTickState {
	/**
	 * True once a full state has been stored through amState(state); amReset sets it back to
	 * false.
	 */
	@Unique private boolean cytavo$initialized;
	@Unique private boolean cytavo$dirty;
	@Unique private boolean cytavo$hasSoundId;
	@Unique private int cytavo$phase;
	@Unique private int cytavo$timer;
	@Unique private int cytavo$fan;
	@Unique private double cytavo$previousRotation;
	@Unique private double cytavo$rotation;
	@Unique private long cytavo$soundId;
	@Unique private long cytavo$firedAt;
	@Unique private long cytavo$binding;
	/**
	 * -1 means no locked target, and is also the value amReset restores.
	 */
	@Unique private int cytavo$target = -1;
	@Unique private int cytavo$lockTicks;
	@Unique private int cytavo$aimTicks;
	/**
	 * Volatile, so a view written on one thread is seen by reads on another.
	 */
	@Unique private volatile @Nullable AMRifleView cytavo$view;

	@Override
	public boolean cytavo$amInitialized() {
		return cytavo$initialized;
	}

	@Override
	public AMRifleState cytavo$amState() {
		// Builds a new record on each call; before any state is stored it holds zeros and false.
		return new AMRifleState(cytavo$phase, cytavo$timer, cytavo$fan, cytavo$previousRotation,
				cytavo$rotation, cytavo$hasSoundId, cytavo$soundId, cytavo$firedAt);
	}

	@Override
	public void cytavo$amState(AMRifleState state) {
		// Marks the stack initialized and dirty even when the new values equal the old ones.
		cytavo$initialized = true;
		cytavo$phase = state.phase();
		cytavo$timer = state.timer();
		cytavo$fan = state.fan();
		cytavo$previousRotation = state.previousRotation();
		cytavo$rotation = state.rotation();
		cytavo$hasSoundId = state.hasSoundId();
		cytavo$soundId = state.soundId();
		cytavo$firedAt = state.firedAt();
		cytavo$dirty = true;
	}

	@Override
	public AMRifleLock cytavo$amLock() {
		return new AMRifleLock(cytavo$target, cytavo$lockTicks, cytavo$aimTicks);
	}

	@Override
	public void cytavo$amLock(AMRifleLock lock) {
		// Dirty is set only on a real change: storing target 5 with the same lock and aim ticks
		// leaves the flag as it was.
		if (cytavo$target != lock.targetId() || cytavo$lockTicks != lock.ticks()
				|| cytavo$aimTicks != lock.aimTicks()) {
			cytavo$target = lock.targetId();
			cytavo$lockTicks = lock.ticks();
			cytavo$aimTicks = lock.aimTicks();
			cytavo$dirty = true;
		}
	}

	@Override
	public boolean cytavo$amDirty() {
		return cytavo$dirty;
	}

	@Override
	public void cytavo$amClean() {
		cytavo$dirty = false;
	}

	@Override
	public long cytavo$amBinding() {
		return cytavo$binding;
	}

	@Override
	public void cytavo$amBinding(long binding) {
		cytavo$binding = binding;
	}

	@Override
	public @Nullable AMRifleView cytavo$amView() {
		return cytavo$view;
	}

	@Override
	public void cytavo$amView(@Nullable AMRifleView view) {
		cytavo$view = view;
	}

	@Override
	public void cytavo$amReset() {
		// Phase, timer, fan, rotations, sound id and firedAt keep their values, but with
		// initialized false, copy no longer transfers them.
		cytavo$initialized = false;
		cytavo$dirty = false;
		cytavo$binding = 0;
		cytavo$target = -1;
		cytavo$aimTicks = 0;
		cytavo$lockTicks = 0;
		cytavo$view = null;
	}

	@Inject(method = "copy", at = @At("RETURN"))
	private void cytavo$copyCounters(CallbackInfoReturnable<ItemStack> result) {
		// An empty copy gets nothing attached.
		if (result.getReturnValue().isEmpty())
			return;
		AMRifleTickState copy = (AMRifleTickState)(Object)result.getReturnValue();
		// The lock is copied only together with the state, and writing the state marks the copy
		// dirty.
		if (cytavo$initialized) {
			copy.cytavo$amState(cytavo$amState());
			copy.cytavo$amLock(cytavo$amLock());
		}
		// Both stacks then point at the same view object, or both at null.
		copy.cytavo$amView(cytavo$view);
	}
}
