// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeLimits, written from the addon's callers.
package com.hbm.items.machine.upgrade;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** The upgrade levels a machine accepts, by type (a type not listed: none). */
public final class UpgradeLimits {
    private final Map<UpgradeType, Integer> limits = new EnumMap<>(UpgradeType.class);

    private UpgradeLimits() {
    }

    public static UpgradeLimits of(UpgradeType type, int limit) {
        return new UpgradeLimits().and(type, limit);
    }

    public UpgradeLimits and(UpgradeType type, int limit) {
        limits.put(type, limit);
        return this;
    }

    public int limit(UpgradeType type) {
        return limits.getOrDefault(type, 0);
    }

    public Map<UpgradeType, Integer> all() {
        return Collections.unmodifiableMap(limits);
    }
}
