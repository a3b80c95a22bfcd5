// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManager, written from the addon's callers.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
