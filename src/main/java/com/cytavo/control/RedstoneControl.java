package com.cytavo.control;

import net.minecraft.core.Direction;

/**
 * Implemented by control providers that read and drive redstone.
 * Outputs use explicit weak and strong channels.
 */
public interface RedstoneControl extends ControlProvider {
	int getRedstoneInputPower(Direction face);
	int getRedstoneInputWeak(Direction face);
	int getRedstoneInputStrong(Direction face);
	void setWeakRedstoneOutput(Direction face,int signal);
	void setStrongRedstoneOutput(Direction face,int signal);

	/// Enclose the immediate outputs produced by one control run so physical
	/// redstone strength is resolved once after every simultaneous change.
	void beginRedstoneOutputCollection();
	/**
	 * Each begin call is paired with this call. Outputs set in between are resolved together here.
	 */
	void finishRedstoneOutputCollection();
}
