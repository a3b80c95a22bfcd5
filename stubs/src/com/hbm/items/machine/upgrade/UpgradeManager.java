// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeManager, written from the addon's callers.
package com.hbm.items.machine.upgrade;

import com.hbm.blockentity.UpgradeInfoProvider;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The upgrade levels a machine has: the tiers of the upgrades in its upgrade slots, capped by its limits. */
public class UpgradeManager {
    private final UpgradeInfoProvider provider;
    private final int[] levels = new int[UpgradeType.values().length];

    public UpgradeManager(UpgradeInfoProvider provider) {
        this.provider = provider;
    }

    /** Reads the upgrades in the slots from..to (inclusive). */
    public void scan(Container container, int from, int to) {
        java.util.Arrays.fill(levels, 0);
        for (int slot = from; slot <= to; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.getItem() instanceof MachineUpgradeItem upgrade && upgrade.type != null)
                levels[upgrade.type.ordinal()] += upgrade.tier;
        }
        UpgradeLimits limits = provider.upgradeCaps();
        for (UpgradeType type : UpgradeType.values())
            levels[type.ordinal()] = Math.min(levels[type.ordinal()], limits.limit(type));
    }

    public int getLevel(UpgradeType type) {
        return levels[type.ordinal()];
    }
}
