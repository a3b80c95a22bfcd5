/*
 * Extends CursedRBMKFuelColor with cursed$glowProfile, a setter taking an int.
 */
package com.cytavo.client;

import com.cytavo.blockentity.machine.rbmk.CursedRBMKFuelColor;

public interface RBMKFuelColorState extends CursedRBMKFuelColor {
	void cursed$glowProfile(int glowProfile);
}
