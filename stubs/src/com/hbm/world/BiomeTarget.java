// Stand-in for the host mod (com.hbm): com.hbm.world.BiomeTarget, written from the addon's callers.
package com.hbm.world;

public class BiomeTarget {
}
