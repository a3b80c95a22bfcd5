// Stand-in for Fabric: net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper, written from the addon's callers.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

/** Client only. */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Adds the key mapping to the options' list. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Unlike Fabric, this stub never refuses a second mapping that has the same name as one
        // already registered.
        Options.KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
