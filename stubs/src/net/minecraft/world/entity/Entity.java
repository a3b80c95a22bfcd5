// Stand-in for Minecraft: net.minecraft.world.entity.Entity, written from the addon's callers.
package net.minecraft.world.entity;

public class Entity {
    public static class RemovalReason {
    }
}
