// Stand-in for Minecraft: net.minecraft.client.Screenshot, written from the addon's callers.
package net.minecraft.client;

public class Screenshot {
    /**
     * Takes no screenshot in this stub; the game's grab saves one.
     */
    public static void grab(Minecraft minecraft, boolean control) {
    }
}
