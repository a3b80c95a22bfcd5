// Stand-in for Minecraft: net.minecraft.world.level.block.RenderShape, written from the addon's callers.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
