// Stand-in for the host mod (com.hbm): com.hbm.platform.NtmEnergyFace, written from the addon's callers.
package com.hbm.platform;

/** Marks an energy face that stands for a machine of this mod (not a foreign storage). */
public interface NtmEnergyFace {
}
