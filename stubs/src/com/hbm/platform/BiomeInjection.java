// Stand-in for the host mod (com.hbm): com.hbm.platform.BiomeInjection, written from the addon's callers.
package com.hbm.platform;

public class BiomeInjection {
}
