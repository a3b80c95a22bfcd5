// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataSerializers, written from the addon's callers.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
