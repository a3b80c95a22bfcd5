// Stand-in for Minecraft: net.minecraft.tags.TagKey, written from the addon's callers.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The key of a tag (a named set of entries) of one registry. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // A new record each call, equal to others only by value; the game interns its tag keys, so
        // equal keys there are also the same object.
        return new TagKey<>(registry, location);
    }

    /** Reads and writes the tag's id without the leading '#'. */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(location -> create(registry, location), TagKey::location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
