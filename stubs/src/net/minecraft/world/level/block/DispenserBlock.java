// Stand-in for Minecraft: net.minecraft.world.level.block.DispenserBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class DispenserBlock {
}
