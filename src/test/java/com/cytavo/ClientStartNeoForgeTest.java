/*
 * Runs the inherited client start checks with the loader name set to neoforge.
 */
package com.cytavo;

/** The client start on NeoForge: the client listeners get the loader's client events; the same checks as on Fabric. */
class ClientStartNeoForgeTest extends ClientStartTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
