/*
 * Exposes per-level client state for the fallout, digamma, seismic, RBMK jump, DFC, apparition,
 * Tom, turbine highlight and AM rifle fan systems as accessors on the client level itself.
 */
package com.cytavo.client;

import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.NullApparitions;
import com.cytavo.client.render.TomClientEffects;
import com.cytavo.client.render.TurbineHighlights;
import com.cytavo.client.sound.AMRifleAudio;

import net.minecraft.client.multiplayer.ClientLevel;

/** Per-level client presentation state, reached through a ClientLevel. */
public interface CursedClientLevel {

	/**
	 * The level is cast directly, so this works only when the ClientLevel implements this
	 * interface; otherwise it throws ClassCastException.
	 */
	static CursedClientLevel of(ClientLevel level) {
		return (CursedClientLevel) level;
	}

	FalloutFieldsClient.LevelState cytavo$fallout();

	DigammaClientEffects.LevelState cytavo$digamma();

	SeismicPresentation.LevelState cytavo$seismic();

	RBMKJumpEffects.LevelState cytavo$rbmkJumps();

	DfcClientEffects.LevelState cytavo$dfc();

	NullApparitions.LevelState cytavo$apparitions();

	TomClientEffects.LevelState cytavo$tom();

	TurbineHighlights.LevelState cytavo$turbineHighlights();

	AMRifleAudio.LevelState cytavo$amRifleFans();
}
