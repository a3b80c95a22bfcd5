// Stand-in for the host mod (com.hbm): com.hbmspace.client.sky.CelestialFogTint, written from the addon's callers.
package com.hbmspace.client.sky;

public class CelestialFogTint {
}
