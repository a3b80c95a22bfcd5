/*
 * Adds air-burst fuzing to missiles. Whether a missile bursts in the air comes from its own
 * Airburst.Fuze if it has one, otherwise from Airburst's table, cached per missile. In flight, an
 * air-burst missile inside the window detonates and is discarded before the chunk hold; on block
 * impact it ends through killMissile. killMissile itself becomes discard-and-detonate unless the
 * missile is removed or survives interception.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.missile.Missile;
import com.cytavo.entity.missile.Airburst;

import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Missile.class, remap = false)
public abstract class MixinBallisticMissile {
	/** Lazily resolved {@link Airburst#detonatesInAir}; 0 not resolved, 1 detonates, 2 not. */
	@Unique
	private byte cytavo$tableFuze;

	@Shadow
	protected abstract void killMissile();

	@Unique
	private boolean cytavo$detonatesInAir() {
		Missile self = (Missile) (Object) this;
		// A Fuze answers on every call and is never cached; only the table result fills the byte,
		// e.g. false stores 2.
		if (self instanceof Airburst.Fuze fuze) return fuze.detonatesInAir();
		if (this.cytavo$tableFuze == 0)
			this.cytavo$tableFuze = Airburst.detonatesInAir(self) ? (byte) 1 : (byte) 2;
		return this.cytavo$tableFuze == 1;
	}

	/**
	 * Runs in {@code Missile.fly} before {@code ChunkUtil.holdOwnChunk}. Inside the airburst
	 * window the missile detonates here and is discarded without going through {@code killMissile}.
	 */
	@Inject(method = "fly", at = @At(value = "INVOKE", target = "Lcom/hbm/util/ChunkUtil;holdOwnChunk(Lnet/minecraft/world/entity/Entity;)V"),
			cancellable = true)
	private void cytavo$airburst(CallbackInfo ci) {
		Missile self = (Missile) (Object) this;
		if (!this.cytavo$detonatesInAir()) return;
		if (!Airburst.inWindow(self)) return;
		Airburst.detonate(self);
		// Cancelling skips the chunk hold and the rest of fly for the discarded missile.
		self.discard();
		ci.cancel();
	}

	/** Air-burst fuzes end the flight on impact through {@code killMissile}. */
	@Inject(method = "onFlightImpact", at = @At("HEAD"), cancellable = true)
	private void cytavo$contact(BlockHitResult hit, CallbackInfo ci) {
		if (!this.cytavo$detonatesInAir()) return;
		this.killMissile();
		ci.cancel();
	}

	@Inject(method = "killMissile", at = @At("HEAD"), cancellable = true)
	private void cytavo$interception(CallbackInfo ci) {
		Missile self = (Missile) (Object) this;
		if (self.isRemoved()) return;
		// For a Fuze the survival answer decides; otherwise table air-burst missiles keep the
		// original killMissile.
		if (self instanceof Airburst.Fuze fuze ? fuze.survivesInterception() : this.cytavo$detonatesInAir()) return;
		// Discarding first leaves the missile removed, so any later killMissile call on it takes
		// the early return above.
		self.discard();
		Airburst.detonate(self);
		ci.cancel();
	}
}
