/*
 * Two hooks: cursed$skipJumpDraw returns a flag, and cursed$jumpReplay takes a boolean.
 */
package com.cytavo.client;

public interface RBMKJumpReplay {
	boolean cursed$skipJumpDraw();

	void cursed$jumpReplay(boolean replay);
}
