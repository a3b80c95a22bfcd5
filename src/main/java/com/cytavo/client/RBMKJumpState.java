/*
 * Adds cursed$jumpHeight, a setter taking a double, to the RBMKJumpReplay hooks.
 */
package com.cytavo.client;

public interface RBMKJumpState extends RBMKJumpReplay {
	void cursed$jumpHeight(double height);
}
