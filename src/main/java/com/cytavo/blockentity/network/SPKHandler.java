/*
 * Stored SPK amount, its setter and its maximum capacity.
 */
package com.cytavo.blockentity.network;

public interface SPKHandler extends SPKConnector {
	long getSPK();
	void setSPK(long spk);
	long getMaxSPK();
}
