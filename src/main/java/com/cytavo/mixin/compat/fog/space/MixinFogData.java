/*
 * Makes FogData implement TerrainFogPayload by forwarding each cytavo$ accessor and setter to the
 * shadowed hbmspace$ density, flags and payload members. Those members must already be on FogData
 * when this mixin applies, and priority 1100, above the default 1000, orders it after
 * default-priority mixins.
 */
package com.cytavo.mixin.compat.fog.space;

import com.cytavo.client.render.TerrainFogPayload;

import net.minecraft.client.renderer.fog.FogData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = FogData.class, priority = 1100)
public abstract class MixinFogData implements TerrainFogPayload {
	@Shadow(remap = false) public abstract float hbmspace$density();
	@Shadow(remap = false) public abstract int hbmspace$flags();
	/**
	 * Writes density and flags together, so values set through either interface are read back
	 * through both.
	 */
	@Shadow(remap = false) public abstract void hbmspace$payload(float density, int flags);

	/**
	 * The cytavo$ interface only delegates to the hbmspace$ fog payload.
	 */
	@Override
	public float cytavo$density() {
		return this.hbmspace$density();
	}
	@Override
	public int cytavo$flags() {
		return this.hbmspace$flags();
	}
	@Override
	public void cytavo$payload(float density, int flags) {
		this.hbmspace$payload(density, flags);
	}
}
