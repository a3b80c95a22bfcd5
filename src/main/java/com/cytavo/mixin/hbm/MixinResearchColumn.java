package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity;
import com.cytavo.blockentity.machine.ResearchCytavoFuel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ticks cytavo fuel in the Research Reactor after its plates react. Spillage fails the column,
 * and any outcome other than continuing ends the rest of the tick.
 */
@Mixin(value = ResearchReactorBlockEntity.class, remap = false)
public abstract class MixinResearchColumn {
	/**
	 * Runs right after reactPlates, so cytavo fuel reacts on the plate state of this tick. require
	 * = 1 makes a missing target a load error instead of a silent skip.
	 */
	@Inject(method = "tickServer", at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/machine/reactor/ResearchReactorBlockEntity;reactPlates()V", shift = At.Shift.AFTER), cancellable = true, require = 1)
	private void cytavo$react(CallbackInfo callback) {
		ResearchReactorBlockEntity reactor = (ResearchReactorBlockEntity)(Object)this;
		ResearchCytavoFuel.Outcome outcome = ResearchCytavoFuel.tick(reactor);

		if (outcome == ResearchCytavoFuel.Outcome.SPILLAGE)
			reactor.failColumn();
		// Spillage also reaches this cancel, so a failed column never runs the rest of tickServer.
		if (outcome != ResearchCytavoFuel.Outcome.CONTINUE)
			callback.cancel();
	}
}
