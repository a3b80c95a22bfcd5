/*
 * Sets up the shared column sound for a fuel column: the element loop at pitch 1, with no cues.
 */
package com.cytavo.client.sound;

import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.sound.CursedSounds;

/**
 * The hum of a PWR fuel column under neutron flux.
 */
public final class PWRFuelAudio extends PWRColumnAudio {
	public PWRFuelAudio(PWRFuelBlockEntity owner) {
		super(owner, owner::height, CursedSounds.ELEMENT.get(), 1F, null, null);
	}
}
