/*
 * Accessor AmatGraph casts networks to, for reading and writing the round a network last paid.
 */
package com.cytavo.blockentity.network;

public interface AmatPaymentAccess {
	long cytavo$paidRound();
	void cytavo$paidRound(long round);
}
