// Stand-in for Minecraft: net.minecraft.util.StringRepresentable, written from the addon's callers.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

/** A value with a name for saved data (block state properties, codecs). */
public interface StringRepresentable {
    String getSerializedName();

    /** Reads and writes an enum constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        // Always works by name; the game's enum codec writes the ordinal instead in compressed
        // formats.
        return Codec.STRING.comapFlatMap(name -> {
            for (E constant : constants) if (constant.getSerializedName().equals(name)) return DataResult.success(constant);
            return DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
