/*
 * Setup hook whose only step is registering Annihilation.
 */
package com.cytavo.blocks.machine;

import com.cytavo.entity.effect.Annihilation;

public final class SlopContent {
private SlopContent() {}

public static void register() {
	Annihilation.register();
}
}
