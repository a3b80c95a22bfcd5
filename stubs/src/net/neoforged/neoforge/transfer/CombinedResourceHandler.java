// Stand-in for NeoForge: net.neoforged.neoforge.transfer.CombinedResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer;

import java.util.List;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Several handlers as one: their indices follow each other in the order given. */
public class CombinedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final List<ResourceHandler<T>> handlers;

    @SafeVarargs
    public CombinedResourceHandler(ResourceHandler<T>... handlers) {
        this.handlers = List.of(handlers);
    }

    /** The handler that holds the combined index, and the index within it. */
    private record Part<T extends Resource>(ResourceHandler<T> handler, int index) {
    }

    private Part<T> part(int index) {
        int local = index;
        if (local >= 0) {
            for (ResourceHandler<T> handler : handlers) {
                int size = handler.size();
                if (local < size) {
                    return new Part<>(handler, local);
                }
                local -= size;
            }
        }
        throw new IndexOutOfBoundsException("Index " + index + " out of bounds for size " + size());
    }

    @Override
    public int size() {
        int size = 0;
        for (ResourceHandler<T> handler : handlers) {
            size += handler.size();
        }
        return size;
    }

    @Override
    public T getResource(int index) {
        Part<T> part = part(index);
        return part.handler().getResource(part.index());
    }

    @Override
    public long getAmountAsLong(int index) {
        Part<T> part = part(index);
        return part.handler().getAmountAsLong(part.index());
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        Part<T> part = part(index);
        return part.handler().getCapacityAsLong(part.index(), resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        Part<T> part = part(index);
        return part.handler().isValid(part.index(), resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        Part<T> part = part(index);
        return part.handler().insert(part.index(), resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        Part<T> part = part(index);
        return part.handler().extract(part.index(), resource, amount, transaction);
    }
}
