// Stand-in for DataFixerUpper: com.mojang.datafixers.OpticFinder, written from the addon's callers.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

/** Points at a part of a typed value; plain form: only the whole value (the remainder). */
public final class OpticFinder<FT> {
    static final OpticFinder<Dynamic<?>> REMAINDER = new OpticFinder<>();

    private OpticFinder() {
    }
}
