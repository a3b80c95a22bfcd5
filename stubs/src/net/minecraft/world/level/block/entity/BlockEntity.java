// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntity, written from the addon's callers.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
