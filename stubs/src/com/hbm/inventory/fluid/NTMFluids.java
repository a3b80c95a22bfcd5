// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.NTMFluids, written from the addon's callers.
package com.hbm.inventory.fluid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/**
 * The host's fluid kinds. Each is a {@link Fluid} of its own (no world block), registered in the
 * fluid registry under the "hbm" namespace as the class loads.
 */
public final class NTMFluids {
    private static final List<Fluid> ORDER = new ArrayList<>();

    public static final Fluid WATER = kind("water");
    public static final Fluid STEAM = kind("steam");
    public static final Fluid HOTSTEAM = kind("hotsteam");
    public static final Fluid SUPERHOTSTEAM = kind("superhotsteam");
    public static final Fluid ULTRAHOTSTEAM = kind("ultrahotsteam");
    public static final Fluid SPENTSTEAM = kind("spentsteam");
    public static final Fluid COOLANT = kind("coolant");
    public static final Fluid COOLANT_HOT = kind("coolant_hot");
    public static final Fluid CRYOGEL = kind("cryogel");
    public static final Fluid PERFLUOROMETHYL_COLD = kind("perfluoromethyl_cold");
    public static final Fluid PERFLUOROMETHYL_HOT = kind("perfluoromethyl_hot");
    public static final Fluid LUBRICANT = kind("lubricant");
    public static final Fluid OIL = kind("oil");
    public static final Fluid MERCURY = kind("mercury");
    public static final Fluid XPJUICE = kind("xpjuice");
    public static final Fluid LIQUID_CONCRETE = kind("liquid_concrete");
    public static final Fluid AIR = kind("air");
    public static final Fluid OXYGEN = kind("oxygen");
    public static final Fluid DEUTERIUM = kind("deuterium");
    public static final Fluid TRITIUM = kind("tritium");
    public static final Fluid ASCHRAB = kind("aschrab");
    public static final Fluid BALEFIRE_FUEL = kind("balefire");
    /** The Zirnox reactor's coolant gas. */
    public static final Fluid CARBONDIOXIDE = kind("carbondioxide");

    private NTMFluids() {
    }

    private static Fluid kind(String name) {
        Fluid fluid = Registry.register(BuiltInRegistries.FLUID, Identifier.fromNamespaceAndPath("hbm", name), new Kind());
        ORDER.add(fluid);
        return fluid;
    }

    /** The host's fluid kinds in their display order. */
    public static List<Fluid> displayOrder() {
        return Collections.unmodifiableList(ORDER);
    }

    /** The sprite id of a fluid: its registry id with the path wrapped in the two patterns. */
    public static Identifier sprite(Fluid fluid, String patternStart, String patternEnd) {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        return Identifier.fromNamespaceAndPath(id.getNamespace(), patternStart + id.getPath() + patternEnd);
    }

    /** The name the fluid had before registry ids: the upper-case registry path. */
    public static String legacyName(Fluid fluid) {
        return BuiltInRegistries.FLUID.getKey(fluid).getPath().toUpperCase(Locale.ROOT);
    }

    /** A fluid kind: it lives in tanks and pipes only, never as a block in the world. */
    public static final class Kind extends Fluid {
    }
}
