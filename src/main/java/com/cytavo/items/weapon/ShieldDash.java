/*
 * Exposes a shield dash's charge and cooldown as integers.
 */
package com.cytavo.items.weapon;

public interface ShieldDash {

	int cytavo$shieldCharge();
	int cytavo$shieldCooldown();
}
