/*
 * Declares four static contracts, each pairing a namespaced identifier and an endpoint interface
 * with the per-side canConnectFF check. They are built during class initialization, so the empty
 * register method exists only to trigger that initialization at a chosen moment.
 */
package com.cytavo.blockentity.network;

import com.cytavo.capability.CursedContract;

import net.minecraft.resources.Identifier;

/** Cursed contracts for the FF transport mesh. */
public final class FFContracts {
    private FFContracts() {}

    public static final CursedContract<FFConductor> CONDUCTOR = CursedContract.of(
            Identifier.parse("cytavo:ff_conductor"), FFConductor.class, FFConductor::canConnectFF);
    public static final CursedContract<FFConnector> CONNECTOR = CursedContract.of(
            Identifier.parse("cytavo:ff_connector"), FFConnector.class, FFConnector::canConnectFF);
    /**
     * Receiver and provider reuse the plain connector's side check, so each endpoint's own
     * canConnectFF override decides which sides join.
     */
    public static final CursedContract<FFReceiver> RECEIVER = CursedContract.of(
            Identifier.parse("cytavo:ff_receiver"), FFReceiver.class, FFConnector::canConnectFF);
    public static final CursedContract<FFProvider> PROVIDER = CursedContract.of(
            Identifier.parse("cytavo:ff_provider"), FFProvider.class, FFConnector::canConnectFF);

    /** Forces the class, and with it the contracts above, to initialize. */
    public static void register() {}
}
