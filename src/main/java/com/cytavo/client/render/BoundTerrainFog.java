package com.cytavo.client.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

/**
 * Terrain fog payload that also carries its writer, the buffer slice it is
 * bound to and an optional cull distance override.
 */
public interface BoundTerrainFog extends TerrainFogPayload {
	TerrainFogWriter cytavo$writer();
	void cytavo$writer(TerrainFogWriter writer);

	GpuBuffer cytavo$buffer();
	long cytavo$offset();
	long cytavo$length();
	/**
	 * Buffer, offset and length are set in one call so that the three getters describe one slice.
	 */
	void cytavo$binding(GpuBuffer buffer, long offset, long length);

	void cytavo$cullDistance(float cullDistance);
	boolean cytavo$cullOverridden();
}
