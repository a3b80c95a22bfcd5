// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner, written from the addon's callers.
package net.minecraft.client.gui.screens.inventory.tooltip;

/**
 * Declares no method, unlike the game's interface, which positions tooltips.
 */
public interface ClientTooltipPositioner {
}
