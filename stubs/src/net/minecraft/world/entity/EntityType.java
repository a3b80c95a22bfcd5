// Stand-in for Minecraft: net.minecraft.world.entity.EntityType, written from the addon's callers.
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder {
    }
}
