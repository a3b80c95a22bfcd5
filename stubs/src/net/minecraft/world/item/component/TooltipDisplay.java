// Stand-in for Minecraft: net.minecraft.world.item.component.TooltipDisplay, written from the addon's callers.
package net.minecraft.world.item.component;

public class TooltipDisplay {
}
