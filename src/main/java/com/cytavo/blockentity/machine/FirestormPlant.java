package com.cytavo.blockentity.machine;

import com.hbm.interfaces.Extinguishable;

/**
 * A machine that takes part in the firestorm system.
 */
public interface FirestormPlant extends Extinguishable {
	/**
	 * Whether this machine has been destroyed.
	 */
	boolean firestorm$destroyed();

	/**
	 * Whether this machine is currently burning.
	 */
	boolean firestorm$burning();

	/**
	 * Called by {@link Firestorm#ignite} to set this machine on fire.
	 */
	void firestorm$ignite();
}
