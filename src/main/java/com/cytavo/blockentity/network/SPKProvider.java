/*
 * Adds a sendable amount and a send rate to SPKHandler. tryProvideSPK delegates to
 * SPKNetwork.provide, which calls setTransferredSpk after a committed transfer.
 */
package com.cytavo.blockentity.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public interface SPKProvider extends SPKHandler {
	long getSendable();

	default long getSPKProviderSpeed() { return this.getMaxSPK(); }

	/**
	 * Rejects negative debits and debits above the stored amount. A zero debit leaves storage
	 * untouched.
	 */
	default void setTransferredSpk(long transferred) {
		long available = this.getSPK();
		if (transferred < 0L || transferred > available)
			throw new IllegalArgumentException("SPK debit exceeds stored supply");
		if (transferred != 0L) this.setSPK(available - transferred);
	}

	default long tryProvideSPK(ServerLevel level,BlockPos neighbor,Direction facing,boolean simulate) {
		return SPKNetwork.provide(level,this,neighbor,facing,simulate);
	}
}
