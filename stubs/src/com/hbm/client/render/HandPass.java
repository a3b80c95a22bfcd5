// Stand-in for the host mod (com.hbm): com.hbm.client.render.HandPass, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;

/** Which item draw is the local player's own hand pass. */
public final class HandPass {
    private HandPass() {
    }

    /** Whether this is the local player's first-person hand drawing. */
    public static boolean local(ItemDisplayContext display, @Nullable ItemOwner owner) {
        return false;
    }
}
