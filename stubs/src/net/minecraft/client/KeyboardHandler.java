// Stand-in for Minecraft: net.minecraft.client.KeyboardHandler, written from the addon's callers.
package net.minecraft.client;

public class KeyboardHandler {
    public String getClipboard() {
        return "";
    }

    public void setClipboard(String text) {
    }
}
