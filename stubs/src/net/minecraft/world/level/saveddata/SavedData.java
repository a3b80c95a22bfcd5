// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedData, written from the addon's callers.
package net.minecraft.world.level.saveddata;

/** Data kept with a level (through DimensionDataStorage); written when saved while dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** Marks the data for saving. */
    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
