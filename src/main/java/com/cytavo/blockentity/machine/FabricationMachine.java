package com.cytavo.blockentity.machine;

import com.hbm.sound.SoundHandle;

import org.jspecify.annotations.Nullable;

/**
 * A machine that holds a fabrication sound handle and a tail flag.
 */
public interface FabricationMachine {
	/** The running fabrication sound, or null. */
	@Nullable SoundHandle cytavo$fabricationAudio();
	/** Set the running fabrication sound. */
	void cytavo$fabricationAudio(@Nullable SoundHandle handle);
	/** The tail flag. */
	boolean cytavo$fabricationTail();
	/** Set the tail flag. */
	void cytavo$fabricationTail(boolean value);
}
