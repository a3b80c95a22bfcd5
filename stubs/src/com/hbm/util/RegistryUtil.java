// Stand-in for the host mod (com.hbm): com.hbm.util.RegistryUtil, written from the addon's callers.
package com.hbm.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class RegistryUtil {
    private RegistryUtil() {
    }

    /** An id in the host's namespace, or the id as given when it names its own namespace. */
    public static Identifier id(String path) {
        return path.indexOf(':') >= 0 ? Identifier.parse(path) : Identifier.fromNamespaceAndPath("hbm", path);
    }

    /** The registered fluid; throws IllegalStateException for an unknown id. */
    public static Fluid fluid(Identifier id) {
        return BuiltInRegistries.FLUID.getOptional(id).orElseThrow(() -> new IllegalStateException("Unknown fluid " + id));
    }
}
