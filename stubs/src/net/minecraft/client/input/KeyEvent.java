// Stand-in for Minecraft: net.minecraft.client.input.KeyEvent, written from the addon's callers.
package net.minecraft.client.input;

public class KeyEvent {
}
