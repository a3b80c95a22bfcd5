// Stand-in for the host mod (com.hbm): com.hbm.interfaces.TriggerResult, written from the addon's callers.
package com.hbm.interfaces;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** What triggering a device (a bomb, a launch pad) came to. */
public enum TriggerResult {
    NONE(false),
    DETONATED(true),
    MISSING_COMPONENT(false),
    NO_DEVICE(false);

    private final boolean success;

    TriggerResult(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }

    public Component message() {
        return Component.translatable("trigger.result." + name().toLowerCase(Locale.ROOT));
    }
}
