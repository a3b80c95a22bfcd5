// Stand-in for Minecraft: net.minecraft.world.level.storage.TagValueInput, written from the addon's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A ValueInput that reads a CompoundTag. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, DynamicOps<Tag> ops, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        // A null lookup falls back to plain NbtOps with no registry access in this stub; Minecraft
        // builds its registry ops from the lookup and has no such fallback.
        return new TagValueInput(problemReporter, lookup == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, lookup), input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        DataResult<T> result = codec.parse(ops, tag);
        if (result.isError()) problemReporter.report(() -> "Failed to decode value '" + tag + "' from field '" + key + "': " + result.message());
        return result.result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(this::wrap);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return wrap(input.getCompound(key).orElseGet(CompoundTag::new));
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag tag : input.getList(key).orElseGet(ListTag::new)) if (tag instanceof CompoundTag compound) children.add(wrap(compound));
        return children::iterator;
    }

    private ValueInput wrap(CompoundTag tag) {
        // Children reuse the parent's reporter here, so reported problems name no field path;
        // Minecraft hands each child problemReporter.forChild with the field's key.
        return new TagValueInput(problemReporter, ops, tag);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return input.getIntArray(key);
    }
}
