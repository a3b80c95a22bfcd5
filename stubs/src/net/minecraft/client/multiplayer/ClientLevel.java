// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel, written from the addon's callers.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
