package com.cytavo.world.gen.sellacity;

import net.minecraft.world.level.biome.Climate;

/**
 * Sellacity state attached to a climate sampler.
 */
public interface SellacityClimateSampler {
	/**
	 * The prefixed names keep these apart from the implementing sampler's own members.
	 */
	void cytavo$sellacitySeed(long seed);
	void cytavo$sellacityInherit(Climate.Sampler inherited);
	SellacityMask cytavo$sellacityMask();
}
