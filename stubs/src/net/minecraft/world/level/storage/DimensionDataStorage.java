// Stand-in for Minecraft: net.minecraft.world.level.storage.DimensionDataStorage, written from the addon's callers.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * A level's saved data, one instance per SavedDataType id. The saved form is a tag holding, by
 * id, what the game keeps in each data file ({"data": the type's codec's output}); it is written
 * through a ValueOutput by {@link #saveAll} and read back through a ValueInput, each type on its
 * first use, by a storage made over it. Data that fails to decode fails the read.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final HolderLookup.Provider registries;
    private final CompoundTag files;

    /** A storage over what an earlier storage's {@link #saveAll} wrote. */
    public DimensionDataStorage(HolderLookup.Provider registries, CompoundTag files) {
        this.registries = registries;
        this.files = files;
    }

    /** The stored data of this type: read from the saved form, or made with the type's constructor the first time. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return data;
    }

    /** The stored data of this type, read from the saved form if not in use yet; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached != null) return (T) cached;
        CompoundTag file = files.getCompound(type.id().toString()).orElse(null);
        if (file == null) return null;
        // A decode problem fails the read here, where Minecraft logs it and treats the data as
        // absent, so computeIfAbsent would make a fresh one.
        ProblemReporter failing = problem -> {
            throw new IllegalStateException("Can't read saved data " + type.id() + ": " + problem.description());
        };
        T data = TagValueInput.create(failing, registries, file).read("data", type.codec()).orElse(null);
        if (data != null) {
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return data;
    }

    /**
     * Writes each dirty data in use, through a ValueOutput, into the saved form (the entries of data
     * not in use stay as they were) and clears its dirty mark; returns the saved form.
     */
    public CompoundTag saveAll() {
        ProblemReporter failing = problem -> {
            throw new IllegalStateException("Can't save data: " + problem.description());
        };
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            TagValueOutput output = TagValueOutput.createWithContext(failing, registries);
            store(output, types.get(entry.getKey()), entry.getValue());
            files.put(entry.getKey().toString(), output.buildResult());
            entry.getValue().setDirty(false);
        }
        return files;
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> void store(ValueOutput output, SavedDataType<T> type, SavedData data) {
        output.store("data", type.codec(), (T) data);
    }
}
