// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Whether a placed template's blocks take in the water already there. */
public enum LiquidSettings {
    /**
     * Minecraft also has APPLY_WATERLOGGING.
     */
    IGNORE_WATERLOGGING
}
