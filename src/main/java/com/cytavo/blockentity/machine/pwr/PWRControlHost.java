package com.cytavo.blockentity.machine.pwr;

/** A {@link PWRComponentBlockEntity} inside the control-rod network: reports its rod position. Implemented by the control pieces. */
interface PWRControlHost {
	/** Position of this host, {@code 0.0} to {@code 1.0}; higher values leave more of the receiver open. */
	double pwrControlPosition();
}
