/*
 * Adds per-kind hazard sound handles, keyed by int, to the audio owner.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.sound.SoundHandle;

public interface DfcCoreAudio extends DfcAudioOwner {
	SoundHandle dfc$hazardSound(int kind);
	void dfc$hazardSound(int kind,SoundHandle sound);
}
