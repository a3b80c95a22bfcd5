// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncBindings, written from the addon's callers.
package com.hbm.packet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields of a block entity class whose values are themselves sync sources (tanks, child snapshots).
 * bindFields binds each such value under its owner, so a change of the value marks the field's units on the
 * owner; unbindFields undoes it.
 */
public final class SyncBindings {
    private static final Map<Class<?>, List<Binding>> FIELDS = new HashMap<>();

    private SyncBindings() {
    }

    private record Binding(String field, int policies, long units) {
    }

    /** Declares a bound field of the class, with the policies and units a change marks. */
    public static void field(Class<?> owner, String field, int policies, long units) {
        FIELDS.computeIfAbsent(owner, unused -> new ArrayList<>()).add(new Binding(field, policies, units));
    }

    public static void bindFields(Object owner) {
        forEach(owner, (binding, child) -> child.bindSync(new Owner(owner, binding.units()), binding.policies()));
    }

    public static void unbindFields(Object owner) {
        forEach(owner, (binding, child) -> child.unbindSync(new Owner(owner, binding.units())));
    }

    /** Binds one value under the owner (a bound field's new value): a change of it marks the units. */
    public static void bind(Object owner, Object value, int policies, long units) {
        if (value instanceof SyncSource child) child.bindSync(new Owner(owner, units), policies);
    }

    /** Unbinds one value from the owner (a field value that is being replaced). */
    public static void unbind(Object owner, Object value) {
        if (value instanceof SyncSource child) child.unbindSync(new Owner(owner, 0L));
    }

    private interface Action {
        void apply(Binding binding, SyncSource child);
    }

    private static void forEach(Object owner, Action action) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Binding binding : FIELDS.getOrDefault(type, List.of())) {
                try {
                    Field field = type.getDeclaredField(binding.field());
                    field.setAccessible(true);
                    if (field.get(owner) instanceof SyncSource child) action.apply(binding, child);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("bound sync field " + type.getName() + "." + binding.field(), e);
                }
            }
        }
    }

    /** The owner as its bound children see it: a change marks the field's units. Equal by owner. */
    private static final class Owner implements SyncSource {
        private final Object owner;
        private final long units;

        Owner(Object owner, long units) {
            this.owner = owner;
            this.units = units;
        }

        @Override
        public void syncChanged(int policies) {
            if (owner instanceof SyncSource source) source.syncUnitsChanged(policies, units);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Owner bound && bound.owner == owner;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(owner);
        }
    }
}
