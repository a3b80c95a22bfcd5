// Stand-in for the host mod (com.hbm): com.hbm.blockentity.UpgradeInfoProvider, written from the addon's callers.
package com.hbm.blockentity;

import com.hbm.items.machine.upgrade.UpgradeLimits;

/** A machine that takes upgrades: how many of each kind it accepts. */
public interface UpgradeInfoProvider {
    UpgradeLimits upgradeCaps();
}
