/*
 * Replaces how the siren starts and stops playback on the client. beginPlayback is cancelled and
 * rebuilt: current playback is ended, and if the track has a registered sound, a SirenAudio is
 * created, recorded in playingCassette and started. updatePlayback is cut short for non-looping
 * tracks once the synced playing level goes false. That ends playback on the falling edge rather
 * than letting the original update run.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.items.machine.CassetteItem;
import com.hbm.registration.RegistryHandle;
import com.hbm.sound.ModSounds;
import com.cytavo.client.sound.SirenAudio;

import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swap to properly sourced sounds.
 */
@Mixin(value=SirenBlockEntity.class,remap=false)
public abstract class MixinBlockEntityMachineSirenClient {
	@Shadow private int playingCassette;
	@Shadow private void endPlayback() { throw new AssertionError(); }
	@Inject(method = "beginPlayback", at=@At("HEAD"),cancellable = true)
	private void cytavo$sourceAudio(CassetteItem.TrackType type, CallbackInfo ci) {
		ci.cancel();
		endPlayback();
		// A track with no SIREN_TRACK entry returns here after endPlayback, so nothing new starts
		// playing.
		RegistryHandle<SoundEvent> handle = ModSounds.SIREN_TRACK[type.ordinal()];
		if (handle == null) return;
		//noinspection ConstantConditions
		SirenBlockEntity self = (SirenBlockEntity) (Object) this;
		self.sound = new SirenAudio(self,type);
		playingCassette = type.ordinal();
		self.sound.start();
	}

	@Inject(method = "updatePlayback", at=@At("HEAD"), cancellable = true)
	private void cytavo$fallingEdge(CallbackInfo ci) {
		//noinspection ConstantConditions
		SirenBlockEntity self = (SirenBlockEntity)(Object) this;
		// Looping tracks, and one-shots whose playing level is still true, run the original
		// updatePlayback.
		if (self.selectedTrack().getType() == CassetteItem.SoundType.LOOP) return;
		if (self.playingLevel) return;
		endPlayback();
		ci.cancel();
	}
}
