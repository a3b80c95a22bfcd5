// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.UpgradeInfo, written from the addon's callers.
package com.hbm.items.machine.upgrade;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** Tooltip lines telling what an upgrade does to a machine. */
public final class UpgradeInfo {
    private UpgradeInfo() {
    }

    /** For a processing machine: the upgrade's effect per level, up to the limit. */
    public static void processor(UpgradeType type, int limit, List<Component> tooltip) {
        tooltip.add(Component.translatable("upgrade.info." + type.name().toLowerCase(Locale.ROOT), limit).withStyle(ChatFormatting.GREEN));
    }
}
