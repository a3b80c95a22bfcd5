// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.Structure, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
