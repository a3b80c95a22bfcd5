// Stand-in for Minecraft: net.minecraft.client.gui.narration.NarratableEntry, written from the addon's callers.
package net.minecraft.client.gui.narration;

/**
 * Declares none of the game's narration methods.
 */
public interface NarratableEntry {
}
