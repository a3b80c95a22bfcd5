// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManager, written from the addon's callers.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;

import java.util.Optional;

/** The files of the loaded resource packs. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier location);
}
