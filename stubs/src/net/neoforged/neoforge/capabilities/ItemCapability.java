// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.ItemCapability, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A capability that item stacks offer for a context C; providers come from {@link RegisterCapabilitiesEvent}, by item. */
public final class ItemCapability<T, C> {
    private static final Map<Identifier, ItemCapability<?, ?>> CAPABILITIES = new ConcurrentHashMap<>();

    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> byItem = new ConcurrentHashMap<>();

    private ItemCapability(Class<T> typeClass, Class<C> contextClass) {
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of that name, made on first request; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <T, C> ItemCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> capability = CAPABILITIES.computeIfAbsent(name, unused -> new ItemCapability<>(typeClass, contextClass));
        if (capability.typeClass != typeClass || capability.contextClass != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " exists with other classes");
        }
        return (ItemCapability<T, C>) capability;
    }

    /** What the stack offers: the first non-null answer of its item's providers. */
    public @Nullable T getCapability(ItemStack stack, C context) {
        List<ICapabilityProvider<ItemStack, C, T>> providers = byItem.get(stack.getItem());
        if (providers != null) {
            for (ICapabilityProvider<ItemStack, C, T> provider : providers) {
                T found = provider.getCapability(stack, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        byItem.computeIfAbsent(item, unused -> new CopyOnWriteArrayList<>()).add(provider);
    }
}
