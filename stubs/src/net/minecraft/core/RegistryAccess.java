// Stand-in for Minecraft: net.minecraft.core.RegistryAccess, written from the addon's callers.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The registries of a server: its data-driven ones, then the built-in ones. */
public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    /**
     * Holds the given registries; other keys are looked up among the built-in registries.
     * The registries stay writable (MappedRegistry.register), so a data loader can fill them.
     */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) this.registries.put(registry.key(), registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
            Registry<?> registry = registries.get(registryKey);
            // Falls back to the built-in registries; Minecraft's ImmutableRegistryAccess only
            // looks in the registries it was given.
            if (registry == null) registry = BuiltInRegistries.REGISTRY.getValue((ResourceKey) registryKey);
            return Optional.ofNullable((Registry<E>) registry);
        }

    }
}
