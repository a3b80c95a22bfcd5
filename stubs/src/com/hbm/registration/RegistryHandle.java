// Stand-in for the host mod (com.hbm): com.hbm.registration.RegistryHandle, written from the addon's callers.
package com.hbm.registration;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * A named registry entry. Bound handles hold their value; handles made with {@link #of} read it from a
 * supplier on first use; {@link Reg.Handle}s are bound when the host registers them (or on first get()).
 */
public class RegistryHandle<T> implements Supplier<T> {
    private final Identifier id;
    private T value;
    private Supplier<? extends T> source;

    protected RegistryHandle(Identifier id) {
        this.id = id;
    }

    public static <T> RegistryHandle<T> of(Identifier id, Supplier<? extends T> source) {
        RegistryHandle<T> handle = new RegistryHandle<>(id);
        handle.source = source;
        return handle;
    }

    public static <T> RegistryHandle<T> bound(Identifier id, T value) {
        RegistryHandle<T> handle = new RegistryHandle<>(id);
        handle.bind(value);
        return handle;
    }

    public Identifier id() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) resolve();
        if (value == null) throw new IllegalStateException("registry entry " + id + " is not registered yet");
        return value;
    }

    public boolean isBound() {
        return value != null;
    }

    /** Called by get() on an unbound handle. */
    protected void resolve() {
        if (source != null) bind(source.get());
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RegistryHandle[" + id + "]";
    }
}
