/*
 * Declares data-pack-overridable numbers for DFC catalyst and core items and writes the resolved
 * values into those items. Static initialization of CATALYSTS and CORES calls catalyst and core.
 * Each of those creates a DataGroups group in GROUPS with default-valued parameters. register
 * creates the data-pack registry and hooks apply into DataGroups. When apply runs,
 * DataGroups.apply resolves GROUPS against that registry, and each binding then reads its
 * parameters and passes them to its item through dfc$properties.
 */
package com.cytavo.items.machine;

import com.hbm.data.DataGroup;
import com.hbm.data.DataGroups;
import com.hbm.items.ModItems;
import com.hbm.registration.Registrar;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class DfcItemProperties {
    public static final ResourceKey<Registry<DataGroup>> REGISTRY =
        ResourceKey.createRegistryKey(Identifier.parse("cytavo:dfc_item_properties"));

    /**
     * Must stay declared above CATALYSTS and CORES, because static fields initialize in textual
     * order. If it were declared below them, it would still be null when their catalyst and core
     * calls hand it to DataGroups.group.
     */
    private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
    /**
     * Arguments, in order: path, item, absolute_power, power_modifier, heat_modifier,
     * fuel_modifier, melting_temperature. These are defaults for the group cytavo:catalyst_<path>.
     */
    private static final CatalystBinding[] CATALYSTS = {
        catalyst("iron", ModItems.AMS_CATALYST_IRON::get, 10L, 0.5F, 1.5F, 1.5F, 2900),
        catalyst("copper", ModItems.AMS_CATALYST_COPPER::get, 100L, 0.6F, 1.2F, 0.6F, 2250),
        catalyst("aluminium", ModItems.AMS_CATALYST_ALUMINIUM::get, 250L, 0.7F, 0.85F, 0.85F, 2250),
        catalyst("lithium", ModItems.AMS_CATALYST_LITHIUM::get, 500L, 0.8F, 0.75F, 1.15F, 600),
        catalyst("beryllium", ModItems.AMS_CATALYST_BERYLLIUM::get, 1_000L, 0.9F, 1.15F, 0.75F, 1287),
        catalyst("tungsten", ModItems.AMS_CATALYST_TUNGSTEN::get, 5_000L, 1.0F, 1F, 0.95F, 3422),
        catalyst("cobalt", ModItems.AMS_CATALYST_COBALT::get, 10_000L, 1.02F, 0.95F, 1F, 1495),
        catalyst("niobium", ModItems.AMS_CATALYST_NIOBIUM::get, 25_000L, 1.05F, 1.15F, 1F, 2900),
        catalyst("cerium", ModItems.AMS_CATALYST_CERIUM::get, 50_000L, 1.05F, 1F, 1.15F, 2900),
        catalyst("thorium", ModItems.AMS_CATALYST_THORIUM::get, 100_000L, 1.1F, 0.95F, 1.2F, 800),
        catalyst(
            "strontium",
            ModItems.AMS_CATALYST_STRONTIUM::get,
            200_000L,
            1.15F,
            0.9F,
            1.3F,
            3200
        ),
        catalyst(
            "caesium",
            ModItems.AMS_CATALYST_CAESIUM::get,
            400_000L,
            1.2F,
            0.85F,
            1.4F,
            1952
        ),
        catalyst(
            "schrabidium",
            ModItems.AMS_CATALYST_SCHRABIDIUM::get,
            600_000L,
            1.3F,
            0.7F,
            1.25F,
            3000
        ),
        catalyst(
            "euphemium",
            ModItems.AMS_CATALYST_EUPHEMIUM::get,
            800_000L,
            1.5F,
            1.25F,
            0.7F,
            4_000
        ),
        catalyst(
            "dineutronium",
            ModItems.AMS_CATALYST_DINEUTRONIUM::get,
            1_000_000L,
            2F,
            1.5F,
            2F,
            6_000
        )
    };
    /**
     * Arguments, in order: path, item, power, heat_modifier, fuel_modifier. These are defaults for
     * the group cytavo:core_<path>.
     */
    private static final CoreBinding[] CORES = {
        core("sing", ModItems.AMS_CORE_SING::get, 500, 0.8F, 1.5F),
        core("wormhole", ModItems.AMS_CORE_WORMHOLE::get, 650, 1.5F, 0.8F),
        core("eyeofharmony", ModItems.AMS_CORE_EYEOFHARMONY::get, 800, 1.5F, 2F),
        core("thingy", ModItems.AMS_CORE_THINGY::get, 2_500, 0.7F, 0.7F)
    };

    public static List<DataGroups.Group> groups() {
        // Returns an unmodifiable snapshot, so callers cannot add or remove groups; the Group
        // objects themselves are shared.
        return List.copyOf(GROUPS);
    }

    public static void register() {
        // Registers REGISTRY as a data-pack registry whose entries are decoded with
        // DataGroup.CODEC.
        Registrar.registerSyncedDataPackRegistry(REGISTRY, DataGroup.CODEC);
        // Items only receive values when DataGroups invokes this callback; before that they keep
        // whatever they were constructed with.
        DataGroups.addon(DfcItemProperties::apply);
    }

    public static void apply(RegistryAccess access) {
        // Runs before the loops so that the get() calls below read values resolved from this
        // RegistryAccess rather than earlier ones.
        DataGroups.apply(access, REGISTRY, GROUPS);
        // Each catalyst item must implement DfcCatalyst, or the cast throws ClassCastException and
        // later entries are not updated in this call.
        for (CatalystBinding catalyst : CATALYSTS) {
            ((DfcCatalyst) catalyst.item.get()).dfc$properties(
                catalyst.power.get(),
                catalyst.powerModifier.get(),
                catalyst.heatModifier.get(),
                catalyst.fuelModifier.get(),
                catalyst.melting.get()
            );
        }
        // Runs only after all catalysts; each core item must implement DfcCoreItem.
        for (CoreBinding core : CORES) {
            ((DfcCoreItem) core.item.get()).dfc$properties(
                core.power.get(),
                core.heatModifier.get(),
                core.fuelModifier.get()
            );
        }
    }

    /**
     * With path "iron" this creates the group cytavo:catalyst_iron, whose defaults are
     * absolute_power 10, modifiers 0.5, 1.5 and 1.5, and melting_temperature 2900. absolute_power
     * is a long parameter, melting_temperature goes through group.positive, and the three
     * modifiers go through modifier.
     */
    private static CatalystBinding catalyst(
        String path,
        Supplier<? extends Item> item,
        long power,
        float powerModifier,
        float heatModifier,
        float fuelModifier,
        int melting
    ) {
        DataGroups.Group group = DataGroups.group(GROUPS, Identifier.parse("cytavo:catalyst_" + path));
        return new CatalystBinding(
            item,
            group.longValue("absolute_power", power),
            modifier(group, "power_modifier", powerModifier),
            modifier(group, "heat_modifier", heatModifier),
            modifier(group, "fuel_modifier", fuelModifier),
            group.positive("melting_temperature", melting)
        );
    }

    private static CoreBinding core(
        String path,
        Supplier<? extends Item> item,
        int power,
        float heatModifier,
        float fuelModifier
    ) {
        // With path "sing" this creates cytavo:core_sing, whose defaults are power 500,
        // heat_modifier 0.8 and fuel_modifier 1.5; power is an int here, unlike the catalyst's
        // long.
        DataGroups.Group group = DataGroups.group(GROUPS, Identifier.parse("cytavo:core_" + path));
        return new CoreBinding(
            item,
            group.positive("power", power),
            modifier(group, "heat_modifier", heatModifier),
            modifier(group, "fuel_modifier", fuelModifier)
        );
    }

    private static DataGroups.Param<Float> modifier(
        DataGroups.Group group,
        String key,
        float defaultValue
    ) {
        // The validating codec accepts values such as 0 or 1.5 and rejects negatives, NaN and
        // infinities with the shown error message.
        return group.add(
            key,
            defaultValue,
            Codec.FLOAT.validate(value -> Float.isFinite(value) && value >= 0F
                ? DataResult.success(value)
                : DataResult.error(() -> "Expected finite nonnegative modifier"))
        );
    }

    /**
     * Storing the item as a Supplier keeps the item lookup out of class initialization; get() is
     * first called inside apply.
     */
    private record CatalystBinding(
        Supplier<? extends Item> item,
        DataGroups.Param<Long> power,
        DataGroups.Param<Float> powerModifier,
        DataGroups.Param<Float> heatModifier,
        DataGroups.Param<Float> fuelModifier,
        DataGroups.Param<Integer> melting
    ) {
    }

    /**
     * Same role as CatalystBinding for core items, with no power modifier or melting temperature.
     */
    private record CoreBinding(
        Supplier<? extends Item> item,
        DataGroups.Param<Integer> power,
        DataGroups.Param<Float> heatModifier,
        DataGroups.Param<Float> fuelModifier
    ) {
    }

    private DfcItemProperties() {
    }
}
