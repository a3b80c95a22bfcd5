/*
 * Declares the connector and receiver capability contracts, each keyed by an identifier and gated
 * by a predicate. Both predicates require DfcRuntimeData.enabled() and canConnectSPK for the face,
 * and the receiver predicate also requires isInputPreferrable. register has an empty body; calling
 * it loads the class and creates the fields.
 */
package com.cytavo.blockentity.network;

import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.capability.CursedContract;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** SPK participation and role capabilities. */
public final class SPKContracts {
	public static final CursedContract<SPKConnector> CONNECTOR = CursedContract.of(
			Identifier.parse("cytavo:spk_connector"),SPKConnector.class,
			(connector,face) -> DfcRuntimeData.enabled() && connector.canConnectSPK(face));
	public static final CursedContract<SPKReceiver> RECEIVER = CursedContract.of(
			Identifier.parse("cytavo:spk_receiver"),SPKReceiver.class,
			(receiver,face) -> DfcRuntimeData.enabled() && receiver.canConnectSPK(face) && receiver.isInputPreferrable(face));

	private SPKContracts() {}
	public static void register() {}
}
