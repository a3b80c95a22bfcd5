// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManagerReloadListener, written from the addon's callers.
package net.minecraft.server.packs.resources;

public class ResourceManagerReloadListener {
}
