// Stand-in for Minecraft: net.minecraft.client.DeltaTracker, written from the addon's callers.
package net.minecraft.client;

public class DeltaTracker {
}
