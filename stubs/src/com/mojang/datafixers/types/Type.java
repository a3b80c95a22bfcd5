// Stand-in for DataFixerUpper: com.mojang.datafixers.types.Type, written from the addon's callers.
package com.mojang.datafixers.types;

import com.mojang.datafixers.DSL;

/** The type of one kind of saved data; plain form: its type reference. */
public final class Type<A> {
    private final DSL.TypeReference reference;

    public Type(DSL.TypeReference reference) {
        this.reference = reference;
    }

    public DSL.TypeReference reference() {
        return reference;
    }

    @Override
    public String toString() {
        return reference.typeName();
    }
}
