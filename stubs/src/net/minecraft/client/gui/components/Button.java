// Stand-in for Minecraft: net.minecraft.client.gui.components.Button, written from the addon's callers.
package net.minecraft.client.gui.components;

public class Button {
    public static class Plain {
    }
}
