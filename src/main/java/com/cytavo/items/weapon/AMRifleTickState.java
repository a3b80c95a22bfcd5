package com.cytavo.items.weapon;

import org.jspecify.annotations.Nullable;

/**
 * Mutable operational state stored on the item instance currently held by an Entity/Container slot.
 */
public interface AMRifleTickState {

	boolean cytavo$amInitialized();
	AMRifleState cytavo$amState();
	void cytavo$amState(AMRifleState state);
	AMRifleLock cytavo$amLock();
	void cytavo$amLock(AMRifleLock lock);
	boolean cytavo$amDirty();
	void cytavo$amClean();
	/**
	 * Packed entity id, slot and equipment index last published by AMRifleTicks.publish; zero
	 * forces a resend.
	 */
	long cytavo$amBinding();
	void cytavo$amBinding(long binding);
	@Nullable AMRifleView cytavo$amView();
	void cytavo$amView(@Nullable AMRifleView view);
	void cytavo$amReset();
}
