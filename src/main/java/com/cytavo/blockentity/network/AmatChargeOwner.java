package com.cytavo.blockentity.network;

/// Credit held by a charged receiver.
public interface AmatChargeOwner {
	/**
	 * The credit a charged receiver holds, which consumeCredit lowers by amount.
	 */
	long credit();
	void consumeCredit(long amount);
}
