// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntityType, written from the addon's callers.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
