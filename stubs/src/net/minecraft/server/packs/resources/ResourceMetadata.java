// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceMetadata, written from the addon's callers.
package net.minecraft.server.packs.resources;

/** The .mcmeta of a resource (client only here). */
public interface ResourceMetadata {
}
