// Stand-in for Minecraft: net.minecraft.nbt.Tag, written from the addon's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Ids and binary form are those of the NBT format. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    /** Estimated heap size, as the game counts it. */
    int sizeInBytes();

    /** Writes the payload (without id and name) in the NBT binary form. */
    void write(DataOutput output) throws IOException;
}
