// Stand-in for Minecraft: net.minecraft.world.entity.ContainerUser, written from the addon's callers.
package net.minecraft.world.entity;

/** Something that opens a container; living entities are. */
public interface ContainerUser {
}
