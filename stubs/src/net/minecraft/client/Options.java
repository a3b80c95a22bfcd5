// Stand-in for Minecraft: net.minecraft.client.Options, written from the addon's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

public class Options {
    /** The key mappings the loaders add to the options' list (kept once here: no client instance runs). */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    /** The inventory key, E (GLFW 69); the screens check key events against it. */
    public KeyMapping keyInventory = new KeyMapping("key.inventory", 69,
            KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory")));

    public OptionInstance<Integer> weatherRadius() {
        // These option getters and getCameraType give null in this stub, unlike the game, which
        // returns its live options.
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
