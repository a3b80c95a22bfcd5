// Stand-in for Minecraft: net.minecraft.server.level.FullChunkStatus, written from the addon's callers.
package net.minecraft.server.level;

/** How far a loaded chunk is usable; every chunk here is FULL. */
public enum FullChunkStatus {
    FULL;

    public boolean isOrAfter(FullChunkStatus other) {
        // Always true here, because FULL is the only constant, whereas Minecraft's enum also has
        // statuses before and after it.
        return ordinal() >= other.ordinal();
    }
}
