// Stand-in for the host mod (com.hbm): com.hbm.platform.NtmEnergyFace, written from the addon's callers.
package com.hbm.platform;

public interface NtmEnergyFace {
}
