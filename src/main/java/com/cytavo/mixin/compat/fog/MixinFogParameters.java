/*
 * Extends Sodium's FogParameters with the terrain fog payload, the writer that produced it, a GPU
 * buffer range and an optional cull distance override, all reached through BoundTerrainFog. After
 * the constructor that builds parameters from a previous instance and a new colour, every extra
 * field is copied from that instance. This lets the values survive when parameters are rebuilt
 * from an earlier one. The cull distance is Sodium's own final field, made mutable here so it can
 * be overwritten.
 */
package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.BoundTerrainFog;
import com.cytavo.client.render.TerrainFogWriter;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.caffeinemc.mods.sodium.client.util.FogParameters;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attaches the terrain fog payload, its writer and buffer binding to Sodium's fog parameters,
 * and copies them into parameters derived from a previous instance.
 */
@Pseudo
@Mixin(value = FogParameters.class, remap = false)
public abstract class MixinFogParameters implements BoundTerrainFog {
	@Shadow @Mutable @Final private float cullDistance;
	@Unique private float cytavo$density;
	@Unique private int cytavo$flags;
	@Unique private TerrainFogWriter cytavo$writer;
	@Unique private GpuBuffer cytavo$buffer;
	@Unique private long cytavo$offset;
	@Unique private long cytavo$length;
	@Unique private boolean cytavo$cullOverridden;

	@Override
	public float cytavo$density() { return cytavo$density; }

	@Override
	public int cytavo$flags() { return cytavo$flags; }

	@Override
	public TerrainFogWriter cytavo$writer() { return cytavo$writer; }

	@Override
	public void cytavo$writer(TerrainFogWriter writer) { cytavo$writer = writer; }

	@Override
	public GpuBuffer cytavo$buffer() { return cytavo$buffer; }

	@Override
	public long cytavo$offset() { return cytavo$offset; }

	@Override
	public long cytavo$length() { return cytavo$length; }

	@Override
	public void cytavo$cullDistance(float cullDistance) {
		this.cullDistance = cullDistance;
		// This flag tells cytavo$copyFrame whether the previous cull distance is an override that
		// has to be carried over.
		cytavo$cullOverridden = true;
	}

	@Override
	public boolean cytavo$cullOverridden() { return cytavo$cullOverridden; }

	@Override
	public void cytavo$binding(GpuBuffer buffer, long offset, long length) {
		cytavo$buffer = buffer;
		cytavo$offset = offset;
		cytavo$length = length;
	}

	@Override
	public void cytavo$payload(float density, int flags) {
		cytavo$density = density;
		cytavo$flags = flags;
	}

	@Inject(method = "<init>(Lorg/joml/Vector4f;Lnet/caffeinemc/mods/sodium/client/util/FogParameters;)V", at = @At("RETURN"))
	private void cytavo$copyFrame(Vector4f color, FogParameters previous, CallbackInfo info) {
		// The cast holds because this mixin adds BoundTerrainFog to FogParameters itself, so
		// previous carries the same extra fields.
		BoundTerrainFog bound = (BoundTerrainFog)(Object)previous;
		cytavo$payload(bound.cytavo$density(), bound.cytavo$flags());
		cytavo$writer = bound.cytavo$writer();
		cytavo$binding(bound.cytavo$buffer(), bound.cytavo$offset(), bound.cytavo$length());
		cytavo$cullOverridden = bound.cytavo$cullOverridden();
		// The cull distance is copied only when it was overridden; otherwise the value set by the
		// constructor stays.
		if (cytavo$cullOverridden)
			cullDistance = previous.cullDistance();
	}
}
