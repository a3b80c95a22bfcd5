// Stand-in for Minecraft: net.minecraft.nbt.ListTag, written from the addon's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A list of NBT values. Elements may be of different kinds; such a list is written as a list
 * of compounds, each non-compound element (and each compound that holds only the key "")
 * wrapped in a compound under the key "".
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * equals and toString come from AbstractList, so this equals any List with the same elements
     * and prints "[a, b]"; the game compares only against ListTag and prints "[a,b]".
     */
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        return element(index) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public Optional<String> getString(int index) {
        return element(index) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    public Optional<Float> getFloat(int index) {
        return Optional.ofNullable(NbtOps.numberOf(element(index))).map(Number::floatValue);
    }

    private Tag element(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy);
    }

    @Override
    public int sizeInBytes() {
        int size = 36 + 4 * list.size();
        for (Tag tag : list) size += tag.sizeInBytes();
        return size;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        byte type = elementType();
        output.writeByte(type);
        output.writeInt(list.size());
        boolean wrap = type == TAG_COMPOUND && !homogeneous();
        for (Tag tag : list) {
            if (wrap && (!(tag instanceof CompoundTag compound) || compound.size() == 1 && compound.contains(""))) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                wrapper.write(output);
            } else {
                tag.write(output);
            }
        }
    }

    private boolean homogeneous() {
        for (Tag tag : list) if (tag.getId() != list.getFirst().getId()) return false;
        return true;
    }

    private byte elementType() {
        if (list.isEmpty()) return 0;
        return homogeneous() ? list.getFirst().getId() : TAG_COMPOUND;
    }
}
