// Stand-in for Minecraft: net.minecraft.world.level.storage.DimensionDataStorage, written from the addon's callers.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** A level's saved data, one instance per SavedDataType id, kept in memory. */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();

    /** The stored data of this type, made with the type's constructor the first time. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), ignored -> type.constructor().get());
    }

    /** The stored data of this type, or null when none was made yet. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        return (T) cache.get(type.id());
    }
}
