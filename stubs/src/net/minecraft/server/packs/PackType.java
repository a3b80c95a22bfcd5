// Stand-in for Minecraft: net.minecraft.server.packs.PackType, written from the addon's callers.
package net.minecraft.server.packs;

/** Client assets or server data. */
public enum PackType {
    /**
     * Minecraft also has SERVER_DATA; this stub has only the client side.
     */
    CLIENT_RESOURCES
}
