/*
 * Contract for reading and replacing one terrain fog density and flag pair.
 */
package com.cytavo.client.render;

public interface TerrainFogPayload {
	float cytavo$density();
	int cytavo$flags();
	void cytavo$payload(float density, int flags);
}
