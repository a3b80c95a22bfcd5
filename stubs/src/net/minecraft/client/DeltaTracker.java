// Stand-in for Minecraft: net.minecraft.client.DeltaTracker, written from the addon's callers.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
