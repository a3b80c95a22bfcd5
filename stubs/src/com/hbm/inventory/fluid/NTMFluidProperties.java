// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.NTMFluidProperties, written from the addon's callers.
package com.hbm.inventory.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.hbm.inventory.fluid.trait.CorrosiveTrait;
import com.hbm.inventory.fluid.trait.FluidTrait;
import com.hbm.inventory.fluid.trait.FluidTraitCodecs;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.inventory.fluid.trait.HeatableTrait;
import com.hbm.inventory.fluid.trait.ReactorModeratorTrait;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.level.material.Fluid;

/**
 * The property table of fluid kinds. A placed world form of a kind (a {@link ClassicFluid} whose
 * spec names the kind) shares its kind's properties; {@link #kindOf} maps a form to its kind.
 */
public final class NTMFluidProperties {
    private static final Map<Fluid, NTMFluidProperty> PROPERTIES = new LinkedHashMap<>();
    private static volatile Compiled compiled;

    /** The tables built from the properties and the registered world forms. */
    private record Compiled(Map<Fluid, NTMFluidProperty> properties, Map<Fluid, Fluid> formToKind, Map<Fluid, Fluid[]> equivalents) {
    }

    static {
        HeatableTrait.Builder waterHeat = HeatableTrait.builder().step(100, 1, () -> NTMFluids.STEAM, 10);
        define(NTMFluids.WATER, 20, 0, 0, 0, 0xFF3333FF, waterHeat.efficiency(HeatableTrait.Mode.BOILER, 1D)
                .efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).efficiency(HeatableTrait.Mode.PWR, 1D).build(),
                FluidTraitSimple.FT_Liquid.INSTANCE, new ReactorModeratorTrait(1D));
        define(NTMFluids.STEAM, 100, 3, 0, 0, 0xFFE5E5E5, steam(() -> NTMFluids.SPENTSTEAM, 1, 1, 100),
                HeatableTrait.builder().step(300, 10, () -> NTMFluids.HOTSTEAM, 1).efficiency(HeatableTrait.Mode.BOILER, 1D)
                        .efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.HOTSTEAM, 300, 4, 0, 0, 0xFFE7D6D6, steam(() -> NTMFluids.STEAM, 1, 10, 20),
                HeatableTrait.builder().step(900, 10, () -> NTMFluids.SUPERHOTSTEAM, 1).efficiency(HeatableTrait.Mode.BOILER, 1D)
                        .efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.SUPERHOTSTEAM, 450, 4, 0, 0, 0xFFE7B7B7, steam(() -> NTMFluids.HOTSTEAM, 1, 10, 90),
                HeatableTrait.builder().step(6000, 10, () -> NTMFluids.ULTRAHOTSTEAM, 1).efficiency(HeatableTrait.Mode.BOILER, 1D)
                        .efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.ULTRAHOTSTEAM, 600, 4, 0, 0, 0xFFE39393, steam(() -> NTMFluids.SUPERHOTSTEAM, 1, 10, 600),
                FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.SPENTSTEAM, 40, 2, 0, 0, 0xFF445772, CoolableTrait.builder(() -> NTMFluids.WATER, 100, 1, 1)
                .efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.COOLANT, 20, 1, 0, 0, 0xFFD8FCFF, HeatableTrait.builder().step(300, 1, () -> NTMFluids.COOLANT_HOT, 1)
                .efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).efficiency(HeatableTrait.Mode.PWR, 1D).build(),
                FluidTraitSimple.FT_Liquid.INSTANCE);
        define(NTMFluids.COOLANT_HOT, 600, 1, 0, 0, 0xFF99525E, CoolableTrait.builder(() -> NTMFluids.COOLANT, 1, 1, 300)
                .efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Liquid.INSTANCE);
        define(NTMFluids.CRYOGEL, -170, 2, 0, 0, 0xFF32FFFF, FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
        define(NTMFluids.PERFLUOROMETHYL_COLD, -50, 1, 0, 0, 0xFFD4E6FF, HeatableTrait.builder()
                .step(400, 1, () -> NTMFluids.PERFLUOROMETHYL_HOT, 1).efficiency(HeatableTrait.Mode.HEATEXCHANGER, 1D).build(),
                FluidTraitSimple.FT_Liquid.INSTANCE);
        define(NTMFluids.PERFLUOROMETHYL_HOT, 350, 1, 0, 0, 0xFFB899A8, CoolableTrait.builder(() -> NTMFluids.PERFLUOROMETHYL_COLD, 1, 1, 400)
                .efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(), FluidTraitSimple.FT_Liquid.INSTANCE);
        define(NTMFluids.LUBRICANT, 20, 2, 1, 0, 0xFFF1CC05, FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
        define(NTMFluids.OIL, 20, 2, 1, 0, 0xFF020202, FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
        define(NTMFluids.MERCURY, 20, 2, 0, 0, 0xFF808080, FluidTraitSimple.FT_Liquid.INSTANCE);
        define(NTMFluids.XPJUICE, 20, 0, 0, 0, 0xFFBBFF09, FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
        define(NTMFluids.LIQUID_CONCRETE, 20, 0, 0, 0, 0xFFA2A2A2, FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
        define(NTMFluids.AIR, 20, 0, 0, 0, 0xFFE7EAEB, FluidTraitSimple.FT_Gaseous.INSTANCE);
        // Liquid oxygen: its world form (the addon's cytavo:oxygen) is at 173 K.
        define(NTMFluids.OXYGEN, -100, 3, 0, 0, 0xFF98BDF9, FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.CARBONDIOXIDE, 20, 3, 0, 0, 0xFF404040, FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.DEUTERIUM, 20, 3, 4, 0, 0xFF0000FF, FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.TRITIUM, 20, 3, 4, 0, 0xFF000099, FluidTraitSimple.FT_Gaseous.INSTANCE);
        define(NTMFluids.ASCHRAB, 20, 4, 4, 4, 0xFFB34D4D, FluidTraitSimple.FT_Amat.INSTANCE, new CorrosiveTrait(60));
        define(NTMFluids.BALEFIRE_FUEL, 1500, 4, 4, 3, 0xFF28E02E, FluidTraitSimple.FT_Liquid.INSTANCE, new CorrosiveTrait(50));
    }

    private NTMFluidProperties() {
    }

    private static CoolableTrait steam(java.util.function.Supplier<Fluid> product, int consumed, int produced, int heat) {
        return CoolableTrait.builder(product, consumed, produced, heat).efficiency(CoolableTrait.Mode.TURBINE, 1D)
                .efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build();
    }

    private static void define(Fluid fluid, int temperature, int health, int flame, int react, int color, FluidTrait... traits) {
        PROPERTIES.put(fluid, new NTMFluidProperty(temperature, health, flame, react, HazardSymbol.NONE, color, List.of(traits)));
    }

    private static Compiled compiled() {
        Compiled current = compiled;
        if (current == null) {
            synchronized (PROPERTIES) {
                current = compiled;
                if (current == null) compiled = current = compileEquivalents(withDataTraits(new LinkedHashMap<>(PROPERTIES)));
            }
        }
        return current;
    }

    /**
     * Adds the traits that fluid data on the class path gives the host's kinds: each
     * {@code data/<namespace>/fluid_traits/<path>.json} names the fluid {@code <namespace>:<path>} and
     * holds its extra traits by trait name, read with the codecs registered in {@link FluidTraitCodecs}.
     */
    private static Map<Fluid, NTMFluidProperty> withDataTraits(Map<Fluid, NTMFluidProperty> properties) {
        RegistryDataLoader.listJson("fluid_traits").forEach((id, files) -> {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
            NTMFluidProperty property = properties.get(fluid);
            if (property == null) throw new IllegalStateException("Fluid traits for unknown fluid kind " + id);
            List<FluidTrait> traits = new ArrayList<>();
            for (java.net.URL file : files)
                for (Map.Entry<String, com.google.gson.JsonElement> entry : RegistryDataLoader.readJson(file).getAsJsonObject().entrySet())
                    traits.add(FluidTraitCodecs.decode(entry.getKey(), entry.getValue()));
            properties.put(fluid, property.withTraits(traits));
        });
        return properties;
    }

    /**
     * Builds the lookup tables: every registered world form ({@link ClassicFluid} naming a kind)
     * is mapped to its kind, and its source forms become the kind's equivalents in registry order.
     */
    private static Compiled compileEquivalents(Map<Fluid, NTMFluidProperty> initial) {
        Reference2ObjectOpenHashMap<Fluid, NTMFluidProperty> properties = new Reference2ObjectOpenHashMap<>(initial);
        Reference2ReferenceOpenHashMap<Fluid, Fluid> formToCube = new Reference2ReferenceOpenHashMap<>();
        Reference2ObjectOpenHashMap<Fluid, List<Fluid>> byCube = new Reference2ObjectOpenHashMap<>();
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (!(fluid instanceof ClassicFluid classic) || classic.spec().kind() == null) continue;
            Fluid cube = classic.spec().kind().get();
            formToCube.put(fluid, cube);
            if (fluid.isSource(fluid.defaultFluidState()))
                byCube.computeIfAbsent(cube, ignored -> new ArrayList<>(1)).add(fluid);
        }
        Map<Fluid, Fluid[]> equivalents = new LinkedHashMap<>();
        List<Fluid> order = new ArrayList<>(NTMFluids.displayOrder());
        for (Fluid cube : byCube.keySet()) if (!order.contains(cube)) order.add(cube);
        for (Fluid cube : order) {
            List<Fluid> forms = new ArrayList<>(byCube.getOrDefault(cube, List.of()));
            forms.sort(Comparator.comparingInt(BuiltInRegistries.FLUID::getId));
            forms.add(cube);
            equivalents.put(cube, forms.toArray(Fluid[]::new));
        }
        return new Compiled(properties, formToCube, equivalents);
    }

    /** The kind a fluid belongs to; a kind (or any unknown fluid) is its own kind. */
    public static Fluid kindOf(Fluid fluid) {
        if (fluid == null) return null;
        return compiled().formToKind().getOrDefault(fluid, fluid);
    }

    /** The properties of the fluid's kind, or null for a fluid that is not the host's. */
    public static NTMFluidProperty get(Fluid fluid) {
        if (fluid == null) return null;
        return compiled().properties().get(kindOf(fluid));
    }

    public static boolean isOwn(Fluid fluid) {
        return get(fluid) != null;
    }

    public static <T extends FluidTrait> T getTrait(Fluid fluid, Class<T> type) {
        NTMFluidProperty property = get(fluid);
        return property == null ? null : property.getTrait(type);
    }

    public static boolean hasTrait(Fluid fluid, Class<? extends FluidTrait> type) {
        NTMFluidProperty property = get(fluid);
        return property != null && property.hasTrait(type);
    }

    /** The world forms that hold this fluid's kind, source forms first and the kind itself last. */
    public static Fluid[] equivalents(Fluid fluid) {
        Fluid[] forms = compiled().equivalents().get(kindOf(fluid));
        return forms == null ? new Fluid[] {fluid} : forms.clone();
    }

    public static Component getDisplayName(Fluid fluid) {
        Identifier id = BuiltInRegistries.FLUID.getKey(kindOf(fluid));
        return Component.translatable("hbmfluid." + id.getPath());
    }
}
