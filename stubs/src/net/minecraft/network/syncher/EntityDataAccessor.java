// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataAccessor, written from the addon's callers.
package net.minecraft.network.syncher;

/** The id and serializer of one synched entity value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
