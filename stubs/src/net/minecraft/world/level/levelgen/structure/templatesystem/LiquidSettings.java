// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class LiquidSettings {
}
