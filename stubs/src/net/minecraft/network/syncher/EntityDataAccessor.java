// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataAccessor, written from the addon's callers.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
