/*
 * Accessor AmatGraph casts level graphs to, for the round counter and the in-tick flag.
 */
package com.cytavo.blockentity.network;

public interface AmatRoundAccess {
	long cytavo$chargedRound();
	void cytavo$chargedRound(long round);
	boolean cytavo$chargedRoundActive();
	void cytavo$chargedRoundActive(boolean active);
}
