// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredHolder, written from the addon's callers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry entry by key, resolved from its registry when asked (after registration). */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // This stub looks the entry up in its registry on every call, whereas NeoForge binds the
        // holder once and reuses it.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        R value = registry == null ? null : registry.getValue(key);
        if (value == null || !registry.containsKey(key.identifier())) {
            throw new NullPointerException("Registry entry not present: " + key);
        }
        return (T) value;
    }

    public T value() {
        return get();
    }

    public Identifier getId() {
        return key.identifier();
    }
}
