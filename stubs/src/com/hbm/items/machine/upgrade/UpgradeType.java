// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeType, written from the addon's callers.
package com.hbm.items.machine.upgrade;

public class UpgradeType {
}
