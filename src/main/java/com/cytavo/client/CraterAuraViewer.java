package com.cytavo.client;

/** Client-side crater aura flag held by the player. */
public interface CraterAuraViewer {

	boolean cytavo$craterAura();

	void cytavo$craterAura(boolean value);
}
