// Stand-in for Fabric: net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper, written from the addon's callers.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

/** Client only. */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
