// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeManager, written from the addon's callers.
package com.hbm.items.machine.upgrade;

public class UpgradeManager {
}
