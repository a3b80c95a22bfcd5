// Stand-in for Minecraft: net.minecraft.client.KeyboardHandler, written from the addon's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    /**
     * The keyboard callback: a key going down (PRESS) holds the mapping on that key and clicks it once; a key
     * going up (RELEASE) lets it go. Other actions (repeats) change nothing.
     */
    public void keyPress(int action, KeyEvent event) {
        if (action == InputConstants.PRESS) {
            KeyMapping.set(event.key(), true);
        } else if (action == InputConstants.RELEASE) {
            KeyMapping.set(event.key(), false);
        }
    }

    /**
     * Always empty here, and setClipboard drops its text; Minecraft reads and writes the system
     * clipboard.
     */
    public String getClipboard() {
        return "";
    }

    public void setClipboard(String text) {
    }
}
