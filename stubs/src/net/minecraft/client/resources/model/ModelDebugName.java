// Stand-in for Minecraft: net.minecraft.client.resources.model.ModelDebugName, written from the addon's callers.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
