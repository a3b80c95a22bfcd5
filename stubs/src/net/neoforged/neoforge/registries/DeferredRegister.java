// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredRegister, written from the addon's callers.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

/** Entries of one registry that a mod registers when the loader posts that registry's RegisterEvent. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
        // This stub does not reject a name that was already registered, whereas NeoForge throws
        // IllegalArgumentException for a duplicate registration.
        entries.put(holder, factory);
        return holder;
    }

    /** Registers the entries when the bus sees this registry's RegisterEvent. */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) {
                entries.forEach((holder, factory) -> event.register(registryKey, holder.getId(), factory));
            }
        });
    }
}
