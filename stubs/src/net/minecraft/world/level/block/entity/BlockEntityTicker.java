// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntityTicker, written from the addon's callers.
package net.minecraft.world.level.block.entity;

public class BlockEntityTicker<T> {
}
