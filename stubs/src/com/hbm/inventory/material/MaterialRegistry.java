// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.MaterialRegistry, written from the addon's callers.
package com.hbm.inventory.material;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The registered materials, by id, in registration order. */
public final class MaterialRegistry {
    private static final Map<Short, Material> BY_ID = new LinkedHashMap<>();

    private MaterialRegistry() {
    }

    static synchronized void register(Material material) {
        Material previous = BY_ID.putIfAbsent(material.id, material);
        if (previous != null && previous != material)
            throw new IllegalStateException("Material id " + material.id + " is taken by " + previous);
    }

    /** Every material in registration order (the host's first). */
    public static synchronized List<Material> ordered() {
        Materials.init();
        return new ArrayList<>(BY_ID.values());
    }
}
