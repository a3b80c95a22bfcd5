// Stand-in for Minecraft: net.minecraft.client.Options, written from the addon's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** The key mappings the loaders add to the options' list (kept once here: no client instance runs). */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    public KeyMapping keyInventory;

    public OptionInstance<Integer> weatherRadius() {
        return null;
    }

    public OptionInstance<Boolean> operatorItemsTab() {
        return null;
    }

    public OptionInstance<Boolean> forceUnicodeFont() {
        return null;
    }

    public OptionInstance<Boolean> ambientOcclusion() {
        return null;
    }

    public CameraType getCameraType() {
        return null;
    }
}
