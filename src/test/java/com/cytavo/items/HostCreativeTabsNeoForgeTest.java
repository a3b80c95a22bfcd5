package com.cytavo.items;

/** The host's creative tabs on NeoForge: the same checks as on Fabric. */
class HostCreativeTabsNeoForgeTest extends HostCreativeTabsTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
