// Stand-in for Minecraft: net.minecraft.nbt.NbtIo, written from the addon's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** NBT in its binary form: a type id, then the payload (the network form, with no root name). */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != 0) tag.write(output);
    }

    public static Tag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        return type == 0 ? EndTag.INSTANCE : readPayload(type, input, 0);
    }

    /** A file in the game's stored form (structure templates): gzip, then a compound with its root name. */
    public static CompoundTag readCompressed(InputStream input) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)));
        byte type = data.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return (CompoundTag) readPayload(type, data, 0);
    }

    private static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        return switch (type) {
            case 0 -> EndTag.INSTANCE;
            case 1 -> ByteTag.valueOf(input.readByte());
            // Short payloads become IntTag because this stub has no ShortTag, unlike the game,
            // which reads a ShortTag.
            case 2 -> IntTag.valueOf(input.readShort());
            case 3 -> IntTag.valueOf(input.readInt());
            case 4 -> LongTag.valueOf(input.readLong());
            case 5 -> FloatTag.valueOf(input.readFloat());
            case 6 -> DoubleTag.valueOf(input.readDouble());
            case 7 -> {
                byte[] data = new byte[length(input)];
                input.readFully(data);
                yield new ByteArrayTag(data);
            }
            case 8 -> StringTag.valueOf(input.readUTF());
            case 9 -> {
                byte elementType = input.readByte();
                // An element type of 0 with a positive size reads EndTags here; the game rejects
                // such a list.
                int size = length(input);
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Tag element = readPayload(elementType, input, depth + 1);
                    // A compound that holds only the key "" wraps a list element of another kind.
                    if (element instanceof CompoundTag compound && compound.size() == 1 && compound.contains(""))
                        element = compound.get("");
                    list.add(element);
                }
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != 0) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(entryType, input, depth + 1));
                }
                yield compound;
            }
            case 11 -> {
                int[] data = new int[length(input)];
                for (int i = 0; i < data.length; i++) data[i] = input.readInt();
                yield new IntArrayTag(data);
            }
            case 12 -> {
                long[] data = new long[length(input)];
                for (int i = 0; i < data.length; i++) data[i] = input.readLong();
                yield new LongArrayTag(data);
            }
            default -> throw new IOException("Invalid tag id: " + type);
        };
    }

    private static int length(DataInput input) throws IOException {
        int length = input.readInt();
        if (length < 0) throw new IOException("Negative length in NBT: " + length);
        return length;
    }
}
