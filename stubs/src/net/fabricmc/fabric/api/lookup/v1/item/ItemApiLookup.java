// Stand-in for Fabric: net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup, written from the callers (the host's Caps, through FluidStorage.ITEM).
package net.fabricmc.fabric.api.lookup.v1.item;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Finds an API of type A that an item stack offers for a context C; providers are asked in registration order. */
public final class ItemApiLookup<A, C> {
    private static final Map<Identifier, ItemApiLookup<?, ?>> LOOKUPS = new ConcurrentHashMap<>();

    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final List<ItemApiProvider<A, C>> fallbacks = new CopyOnWriteArrayList<>();

    private ItemApiLookup(Class<A> apiClass, Class<C> contextClass) {
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    /** The lookup of that id, made on first request; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <A, C> ItemApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        ItemApiLookup<?, ?> lookup = LOOKUPS.computeIfAbsent(id, unused -> new ItemApiLookup<>(apiClass, contextClass));
        if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " exists with other classes");
        }
        return (ItemApiLookup<A, C>) lookup;
    }

    public @Nullable A find(ItemStack stack, C context) {
        // Only the fallbacks are asked here; Fabric's lookup first asks the providers registered
        // for the stack's item and then its fallbacks.
        for (ItemApiProvider<A, C> provider : fallbacks) {
            A found = provider.find(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A provider asked for every item stack. */
    public void registerFallback(ItemApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    @FunctionalInterface
    public interface ItemApiProvider<A, C> {
        @Nullable A find(ItemStack stack, C context);
    }
}
