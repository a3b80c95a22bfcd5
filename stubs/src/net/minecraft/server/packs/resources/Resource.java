// Stand-in for Minecraft: net.minecraft.server.packs.resources.Resource, written from the addon's callers.
package net.minecraft.server.packs.resources;

public class Resource {
}
