/*
 * Sets up the shared column sound for a control rod column: the control loop at pitch 0.75, which
 * also applies to its start and stop cues.
 */
package com.cytavo.client.sound;

import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.sound.CursedSounds;

/**
 * The drive of a moving PWR control rod column: a start cue, the drive loop while the rod travels
 * and a stop cue when it halts.
 */
public final class PWRControlAudio extends PWRColumnAudio {
	public PWRControlAudio(PWRControlBlockEntity owner) {
		super(owner, owner::height, CursedSounds.CONTROL_LOOP.get(), 0.75F, CursedSounds.CONTROL_START.get(), CursedSounds.CONTROL_STOP.get());
	}
}
