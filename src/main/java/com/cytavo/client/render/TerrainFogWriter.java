/*
 * Exposes the fog switch, the world fog buffer slice, and the density and flags last written.
 */
package com.cytavo.client.render;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

public interface TerrainFogWriter {
	boolean cytavo$fogEnabled();
	GpuBufferSlice cytavo$worldFog();
	float cytavo$writtenDensity();
	int cytavo$writtenFlags();
}
