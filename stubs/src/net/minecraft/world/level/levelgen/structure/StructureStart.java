// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.StructureStart, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure;

/** A generated structure in a chunk; INVALID_START stands for none. */
public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart();
}
