/*
 * Gives each climate sampler a lazily built Sellacity mask. The mask comes either from an
 * inherited origin sampler or from the world seed set earlier, and is cached after the first
 * request.
 */
package com.cytavo.mixin;

import com.cytavo.world.gen.sellacity.SellacityClimateSampler;
import com.cytavo.world.gen.sellacity.SellacityMask;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Climate.Sampler.class)
public abstract class MixinSampler implements SellacityClimateSampler {
	@Unique private long cytavo$seed;
	@Unique private boolean cytavo$seeded;
	/**
	 * Volatile so the unlocked read in cytavo$sellacityMask sees a fully published mask.
	 */
	@Unique private volatile SellacityMask cytavo$mask;
	@Unique private Climate.Sampler cytavo$origin;

	@Override
	public void cytavo$sellacitySeed(long seed) {
		this.cytavo$seed = seed;
		this.cytavo$seeded = true;
	}

	@Override
	public void cytavo$sellacityInherit(Climate.Sampler origin) {
		this.cytavo$origin = origin;
	}

	@Override
	public SellacityMask cytavo$sellacityMask() {
		var current = this.cytavo$mask;
		if (current != null) return current;
		// An origin takes precedence over the sampler's own seed, and its mask is cached here.
		if (this.cytavo$origin != null) return this.cytavo$mask = ((SellacityClimateSampler)this.cytavo$origin).cytavo$sellacityMask();
		// Without an origin, the seed must already be set.
		if (!this.cytavo$seeded) throw new IllegalStateException("Sellacity climate sampler has no world seed");
		// Double-checked locking builds at most one mask per sampler on this path.
		synchronized (this) {
			if (this.cytavo$mask == null) this.cytavo$mask = new SellacityMask(this.cytavo$seed);
			return this.cytavo$mask;
		}
	}
}
