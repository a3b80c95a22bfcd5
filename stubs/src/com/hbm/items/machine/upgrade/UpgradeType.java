// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeType, written from the addon's callers.
package com.hbm.items.machine.upgrade;

/** What a machine upgrade improves. */
public enum UpgradeType {
    SPEED,
    POWER,
    EFFECT,
    OVERDRIVE
}
