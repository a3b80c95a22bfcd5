/*
 * Reruns every CreativeTabsTest check, with loader() reporting NeoForge.
 */
package com.cytavo.items;

/** The same on NeoForge: BuildCreativeModeTabContentsEvent reaches CursedNeoForge's listeners on the mod bus. */
class CreativeTabsNeoForgeTest extends CreativeTabsTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
