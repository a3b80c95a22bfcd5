// Stand-in for Minecraft: net.minecraft.world.entity.EntitySelector, written from the addon's callers.
package net.minecraft.world.entity;

public class EntitySelector {
}
