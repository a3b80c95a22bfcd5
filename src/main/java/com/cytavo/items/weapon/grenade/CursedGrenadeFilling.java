/*
 * Declares two filling constants. Neither adds fields or overrides, so each is told apart only by
 * its name and ordinal.
 */
package com.cytavo.items.weapon.grenade;

import com.hbm.items.weapon.grenade.GrenadeFillings;

/**
 * The addon's universal grenade fillings. The constant names become the item ids
 * (grenade_filling_null, grenade_filling_sol) and the filling names HBM sees.
 */
public enum CursedGrenadeFilling implements GrenadeFillings.Filling {
	NULL,
	SOL
}
