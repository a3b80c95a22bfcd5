// Stand-in for Minecraft: net.minecraft.world.item.component.TooltipDisplay, written from the addon's callers.
package net.minecraft.world.item.component;

/** Which parts of a tooltip are shown; here all of them. */
public record TooltipDisplay(boolean hideTooltip) {
    /**
     * Has no set of hidden components, unlike Minecraft's.
     */
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
