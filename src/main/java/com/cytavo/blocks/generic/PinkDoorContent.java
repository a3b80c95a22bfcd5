package com.cytavo.blocks.generic;

import com.cytavo.packet.PinkDoorEffectsPayload;

/** Registers the pink door's effects payload. */
public final class PinkDoorContent {
    private PinkDoorContent() {}

    /**
     * Must run before any pink door effects payload is sent.
     */
    public static void register() {
        PinkDoorEffectsPayload.register();
    }
}
