// Stand-in for Minecraft: net.minecraft.core.MappedRegistry, written from the addon's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The registry that holds entries: by id, by key, by value and by numeric id (registration
 * order), each with its Holder.Reference; tags are bound with {@link #bindTag}. A defaulted
 * registry answers unknown ids with its default entry, as BLOCK (air) does.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusiveHolders = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds an entry; an id may be registered once. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        // No frozen check here, so registration works at any time; Minecraft's MappedRegistry
        // throws IllegalStateException once the registry is frozen.
        if (byKey.containsKey(key)) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry " + this.key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + this.key.identifier());
        Holder.Reference<T> holder = intrusiveHolders.remove(value);
        // A value without an intrusive holder just gets a new one here; Minecraft's registries
        // that use intrusive holders throw an AssertionError instead.
        if (holder == null) holder = new Holder.Reference<>(key, value);
        holder.bindKey(key);
        holder.bindValue(value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(key.identifier(), holder);
        byKey.put(key, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** The holder a value (a block, an item…) keeps from its construction; registering binds its key. */
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // Any registry hands out intrusive holders here, and a registered value gets its existing
        // holder back; Minecraft throws IllegalStateException for registries without intrusive
        // holders or once frozen.
        Holder.Reference<T> registered = byValue.get(value);
        if (registered != null) return registered;
        return intrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    /** Sets the contents of a tag (replacing earlier ones) and the tags every entry reports. */
    public synchronized void bindTag(TagKey<T> tag, List<Holder<T>> contents) {
        tags.computeIfAbsent(tag, HolderSet.Named::new).bind(contents);
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
        for (Holder.Reference<T> holder : byId) byHolder.put(holder, new HashSet<>());
        for (HolderSet.Named<T> set : tags.values())
            for (Holder<T> holder : set)
                if (holder instanceof Holder.Reference<T> reference && byHolder.containsKey(reference))
                    byHolder.get(reference).add(set.key());
        byHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id != null ? id : -1;
    }

    @Override
    public T byId(int id) {
        if (id >= 0 && id < byId.size()) return byId.get(id).value();
        return defaultValue();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder != null ? holder.value() : defaultValue();
    }

    @Override
    public T getValue(ResourceKey<T> key) {
        Holder.Reference<T> holder = byKey.get(key);
        return holder != null ? holder.value() : defaultValue();
    }

    private T defaultValue() {
        if (defaultId == null) return null;
        Holder.Reference<T> holder = byLocation.get(defaultId);
        return holder != null ? holder.value() : null;
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byLocation.get(id)).map(Holder.Reference::value);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    public Stream<T> stream() {
        return listElements().map(Holder.Reference::value);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
