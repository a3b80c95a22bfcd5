// Stand-in for DataFixerUpper: com.mojang.datafixers.Typed, written from the addon's callers.
package com.mojang.datafixers;

import com.mojang.datafixers.types.Type;
import com.mojang.serialization.Dynamic;

import java.util.function.Function;

/** A saved value of a known type. */
public final class Typed<A> {
    private final Type<A> type;
    private final Dynamic<?> value;

    public Typed(Type<A> type, Dynamic<?> value) {
        this.type = type;
        this.value = value;
    }

    public Type<A> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <FT> Typed<A> update(OpticFinder<FT> finder, Function<FT, FT> function) {
        // The finder is ignored; the function always gets the whole stored value.
        return new Typed<>(type, (Dynamic<?>) ((Function<Object, Object>) (Function<?, ?>) function).apply(value));
    }
}
