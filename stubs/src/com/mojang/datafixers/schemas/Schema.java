// Stand-in for DataFixerUpper: com.mojang.datafixers.schemas.Schema, written from the addon's callers.
package com.mojang.datafixers.schemas;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.types.Type;

import java.util.HashMap;
import java.util.Map;

/** The types of saved data at one data version. */
public class Schema {
    private final int versionKey;
    private final Schema parent;
    private final Map<String, Type<?>> types = new HashMap<>();

    public Schema(int versionKey, Schema parent) {
        this.versionKey = versionKey;
        this.parent = parent;
    }

    public Schema getParent() {
        return parent;
    }

    public Type<?> getType(DSL.TypeReference type) {
        // Any name yields a Type here; DataFixerUpper throws for an unregistered type.
        return types.computeIfAbsent(type.typeName(), _ -> new Type<>(type));
    }
}
