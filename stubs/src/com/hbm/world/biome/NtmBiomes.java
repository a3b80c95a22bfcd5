// Stand-in for the host mod (com.hbm): com.hbm.world.biome.NtmBiomes, written from the addon's callers.
package com.hbm.world.biome;

public class NtmBiomes {
}
