// Stand-in for the host mod (com.hbm): com.hbm.capability.ForeignBridges, written from the addon's callers.
package com.hbm.capability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Per block entity: the bindings handed out to foreign (other mods') transfer APIs, and the
 * per-buffer state they share (energy and fluid staging, keyed by the buffers they stage).
 */
public final class ForeignBridges {
    private static final Map<BlockEntity, ForeignBridges> ALL = new WeakHashMap<>();

    private final ArrayList<Binding> bindings = new ArrayList<>();
    private final Map<Object, Object> energy = new HashMap<>();
    private final Map<Object, Object> fluid = new HashMap<>();

    private ForeignBridges() {
    }

    public static synchronized ForeignBridges of(BlockEntity be) {
        return ALL.computeIfAbsent(be, ignored -> new ForeignBridges());
    }

    /** The bindings handed out so far (live list). */
    public ArrayList<Binding> bindings() {
        return bindings;
    }

    public void bind(Binding binding) {
        if (!bindings.contains(binding)) bindings.add(binding);
    }

    public void unbind(Binding binding) {
        bindings.remove(binding);
    }

    /** Cuts every foreign access handed out (the host does so while the machine can't serve them). */
    public void sever() {
        for (Binding binding : List.copyOf(bindings)) binding.sever();
    }

    /** Gives every foreign access back, for the machine now in place. */
    public void rearm(BlockEntity be) {
        for (Binding binding : List.copyOf(bindings)) binding.rearm(be);
    }

    /** The energy staging kept for the buffers, or null. */
    public @Nullable Object energy(Object buffers) {
        return energy.get(buffers);
    }

    public void energy(Object buffers, Object staging) {
        energy.put(buffers, staging);
    }

    /** The fluid staging kept under the key, or null. */
    public @Nullable Object fluid(Object key) {
        return fluid.get(key);
    }

    public void fluid(Object key, Object staging) {
        fluid.put(key, staging);
    }
}
