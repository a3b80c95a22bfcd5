// Stand-in for the host mod (com.hbm): com.hbm.client.InfoSystem, written from the addon's callers.
package com.hbm.client;

import net.minecraft.network.chat.Component;

/** Timed HUD info lines. */
public final class InfoSystem {
    private InfoSystem() {
    }

    /** Shows the entry in the slot id, replacing what was there. */
    public static void push(InfoEntry entry, int id) {
    }

    public record InfoEntry(Component text, long durationMillis) {
    }
}
