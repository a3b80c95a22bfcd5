/*
 * Callbacks from PWRGeometryIndex; roles is the listener's role bitmask for that position or
 * chunk.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public interface PWRGeometryListener {
	void pwrGeometryChanged(BlockPos position, int roles);

	void pwrResidencyChanged(ChunkPos chunk, int roles);

	void pwrPayloadChanged();
}
