// Stand-in for DataFixerUpper: com.mojang.datafixers.DSL, written from the addon's callers.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DSL {
    /** Names a kind of saved data (chunk, entity, player…). */
    interface TypeReference {
        String typeName();
    }

    /** Finds the whole untyped value of a typed one. */
    static OpticFinder<Dynamic<?>> remainderFinder() {
        return OpticFinder.REMAINDER;
    }
}
