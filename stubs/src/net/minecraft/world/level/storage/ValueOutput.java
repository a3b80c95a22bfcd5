// Stand-in for Minecraft: net.minecraft.world.level.storage.ValueOutput, written from the addon's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Writes saved data by key. */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    void discard(String key);

    /** Children saved as a list. */
    interface ValueOutputList {
        ValueOutput addChild();
    }
}
