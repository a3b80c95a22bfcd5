// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessor {
}
