package com.cytavo.blockentity.machine.dfc;

import com.hbm.sound.SoundHandle;

import org.jspecify.annotations.Nullable;

/// Accessor for a sound handle and its kind stored on a block entity.
public interface DfcAudioOwner {
	@Nullable SoundHandle dfc$sound();
	void dfc$sound(@Nullable SoundHandle sound);
	/**
	 * The kind is stored beside the handle and set separately.
	 */
	int dfc$soundKind();
	void dfc$soundKind(int kind);
}
