// Stand-in for Minecraft: net.minecraft.nbt.DoubleTag, written from the addon's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements Tag {
    /**
     * Unlike the game, reuses no shared zero tag, so -0.0 stays negative.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public int sizeInBytes() {
        return 16;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
