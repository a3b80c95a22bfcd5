// Stand-in for Minecraft: net.minecraft.world.inventory.tooltip.TooltipComponent, written from the addon's callers.
package net.minecraft.world.inventory.tooltip;

/** Extra content of an item tooltip beyond its text lines. */
public interface TooltipComponent {
}
