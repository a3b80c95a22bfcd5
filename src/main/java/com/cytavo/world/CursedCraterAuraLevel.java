/*
 * Level-side query for whether crater terrain was generated at a position.
 */
package com.cytavo.world;

import net.minecraft.core.BlockPos;

public interface CursedCraterAuraLevel {
	boolean aura$generatedCrater(BlockPos pos);
}
