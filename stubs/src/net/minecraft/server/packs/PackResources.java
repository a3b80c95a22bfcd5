// Stand-in for Minecraft: net.minecraft.server.packs.PackResources, written from the addon's callers.
package net.minecraft.server.packs;

/** A resource pack (client only here). */
public interface PackResources {
    String packId();
}
