// Stand-in for Minecraft: net.minecraft.world.inventory.tooltip.TooltipComponent, written from the addon's callers.
package net.minecraft.world.inventory.tooltip;

public class TooltipComponent {
}
