// Stand-in for Minecraft: net.minecraft.client.KeyMapping, written from the addon's callers.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

/**
 * A key mapping with its default key, whether it is held, and its clicks not yet taken. Mappings are found
 * by their key (the last one made for a key), so the keyboard handler sets their state by key.
 */
public class KeyMapping {
    private static final Map<Integer, KeyMapping> MAP = new HashMap<>();

    /**
     * Fixed at the default key, and the name and category are ignored; this stub has no rebinding,
     * unlike Minecraft, where the player's chosen key is the one looked up and matched.
     */
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.key = defaultKey;
        MAP.put(defaultKey, this);
    }

    /** Sets whether the mapping on the key, if any, is held; going down also counts one click. */
    static void set(int key, boolean down) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) {
            mapping.down = down;
            if (down) {
                mapping.clickCount++;
            }
        }
    }

    public boolean isDown() {
        return down;
    }

    /** Takes one click: true while there are clicks left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Whether the event's key is the mapping's key. */
    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
