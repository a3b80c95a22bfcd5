/*
 * Runs a one-time roll on the first title-screen visit. A 1 in 512 chance opens the easter egg
 * screen and sets the flag that the splash pool reads through actuallySeen. Later visits return at
 * once.
 */
package com.cytavo.client;

import com.cytavo.client.gui.CursedEasterEggScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;

public final class CursedTitleEvents {
	private static final RandomSource RANDOM = RandomSource.create();
	private static boolean visited;
	private static boolean actuallySeen;

	private CursedTitleEvents() {}

	public static boolean actuallySeen() {
		return actuallySeen;
	}

	public static void visit() {
		if (visited) return;
		visited = true;
		if (RANDOM.nextInt(512) != 0) return;
		actuallySeen = true;
		Minecraft.getInstance().gui.setScreen(new CursedEasterEggScreen());
	}
}
