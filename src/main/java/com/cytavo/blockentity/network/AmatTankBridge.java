/*
 * A charge owner that has one extra method taking the server level.
 */
package com.cytavo.blockentity.network;

import net.minecraft.server.level.ServerLevel;

public interface AmatTankBridge extends AmatChargeOwner {
	void refreshChargedBridge(ServerLevel level);
}
