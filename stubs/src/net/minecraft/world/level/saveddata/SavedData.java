// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedData, written from the addon's callers.
package net.minecraft.world.level.saveddata;

/** Data kept with a level (through DimensionDataStorage), in memory only. */
public abstract class SavedData {
    /** Marks the data for saving; nothing is written to disk here. */
    public void setDirty() {
    }
}
