// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManagerReloadListener, written from the addon's callers.
package net.minecraft.server.packs.resources;

/** Told when resources are reloaded. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
