// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorTextures, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.resources.Identifier;

/** The skins a door can wear. */
public final class DoorTextures {
    private final Identifier[] skins;

    private DoorTextures(Identifier... skins) {
        this.skins = skins;
    }

    /** One skin only. */
    public static DoorTextures fixed(Identifier texture) {
        return new DoorTextures(texture);
    }
}
