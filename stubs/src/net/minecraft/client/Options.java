// Stand-in for Minecraft: net.minecraft.client.Options, written from the addon's callers.
package net.minecraft.client;

public class Options {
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
