/*
 * Runs the client-side tick for a DFC component block entity. It resolves the core along its
 * target within the component range and stores a sample of it. It then decides, per machine kind,
 * whether the component counts as running and drives its looping sound from that. The machine is
 * cast to DfcTarget and DfcAudioOwner without a check, so every machine passed in must implement
 * both.
 */
package com.cytavo.client;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcAudioOwner;
import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.DfcStabilizer;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.sound.DfcLoopAudio;

public final class DfcClientComponentTick {
	private DfcClientComponentTick() {}

	public static void tick(MachineBlockEntity machine) {
		var puppet = (DfcTarget)machine;
		puppet.dfc$lastCore(DfcAiming.core(machine.getLevel(), machine.getBlockPos(), puppet.dfc$target(), DfcRuntimeData.COMPONENT_RANGE.get()));
		puppet.dfc$coreSample(DfcTarget.CoreSample.of(machine.getBlockPos(), puppet.dfc$lastCore()));
		// Sound index 1 is kept for stabilizers, exchangers, injectors and any other kind, while
		// emitters use 0 and pulsers use 2.
		var sound = 1;
		var running = false;
		if (machine instanceof DfcEmitterBlockEntity emitter) {
			sound = 0;
			running = emitter.isOn;
			// The ray is recomputed only while the emitter is on. A switched-off emitter gets no
			// ray update.
			if (running) ((DfcEmitter)machine).dfc$ray(DfcAiming.ray(machine.getLevel(), machine.getBlockPos(), puppet.dfc$target(), DfcRuntimeData.COMPONENT_RANGE.get()));
		} else if ((Object)machine instanceof DfcStabilizerBlockEntity)
			running = ((DfcStabilizer)machine).dfc$active() && puppet.dfc$lastCore() != null;
		else if (machine instanceof CoreExchangerBlockEntity || machine instanceof DfcInjectorBlockEntity)
			running = puppet.dfc$lastCore() != null;
		else if (machine instanceof CorePulserBlockEntity pulser) {
			sound = 2;
			// A pulser runs only while it is on and its core reports detonation. The null check
			// comes first so the detonation call never reaches a missing core.
			running = pulser.isOn && puppet.dfc$lastCore() != null && puppet.dfc$lastCore().dfc$detonation();
			if (running) DfcClientEffects.pulser(pulser, puppet.dfc$lastCore());
		}
		DfcLoopAudio.update(machine, (DfcAudioOwner)machine, sound, running);
		// Absorbers take their client sample after the audio update, on every tick whether or not
		// they are running.
		if (machine instanceof DfcAbsorber absorber) absorber.dfc$clientSample();
	}
}
