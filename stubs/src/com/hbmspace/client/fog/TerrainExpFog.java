// Stand-in for the host mod (com.hbm): com.hbmspace.client.fog.TerrainExpFog, written from the addon's callers.
package com.hbmspace.client.fog;

public class TerrainExpFog {
}
