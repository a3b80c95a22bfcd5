// Stand-in for Minecraft: net.minecraft.world.phys.BlockHitResult, written from the addon's callers.
package net.minecraft.world.phys;

public class BlockHitResult {
}
