// Stand-in for Minecraft: net.minecraft.client.KeyMapping, written from the addon's callers.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public KeyMapping(String name, int defaultKey, Category category) {
    }

    public boolean isDown() {
        return false;
    }

    public boolean consumeClick() {
        return false;
    }

    public boolean matches(KeyEvent event) {
        return false;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
