// Stand-in for Minecraft: net.minecraft.world.item.TooltipFlag, written from the addon's callers.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
