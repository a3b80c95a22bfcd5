// Stand-in for the host mod (com.hbm): com.hbm.compat.computercraft.Peripherals, written from the addon's callers.
package com.hbm.compat.computercraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Peripheral factories by machine class. */
public final class Peripherals {
    private static final Map<Class<?>, Function<Object, Object>> FACTORIES = new LinkedHashMap<>();

    private Peripherals() {
    }

    @SuppressWarnings("unchecked")
    static <B> void register(Class<B> machine, Function<? super B, ?> factory) {
        FACTORIES.put(machine, (Function<Object, Object>) factory);
    }

    /** The peripheral for the machine, made by the factory of its class (or a superclass), or null. */
    public static Object of(Object machine) {
        for (Class<?> type = machine.getClass(); type != null; type = type.getSuperclass()) {
            Function<Object, Object> factory = FACTORIES.get(type);
            if (factory != null) return factory.apply(machine);
        }
        return null;
    }
}
