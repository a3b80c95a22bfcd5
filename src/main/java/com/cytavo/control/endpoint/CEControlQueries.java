/*
 * Reads values out of control events and RBMK reactor columns. rbmk builds an ordered map of named
 * values: heat and the RSIM feed and steam figures for every column, then extra keys for each
 * column subtype the column is an instance of. Fluid types are reported as names through
 * fluidName.
 */
package com.cytavo.control.endpoint;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKBoilerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKCoolerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKHeaterBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKIrradiationColumnBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKManualControlBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.machine.RBMKRodItem;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.EventKey;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * Read-side helpers for control events and RBMK column values.
 */
public final class CEControlQueries {
    private CEControlQueries() {}

    /**
     * Unwraps the float stored in the event under the given typed key.
     */
    public static float number(ControlEvent e, EventKey<DataValueFloat> key) {
        return e.get(key).value();
    }


    /** Legacy fluid name, falling back to the registry key for non-NTM fluids. */
    public static String fluidName(Fluid fluid) {
        String legacy = NTMFluids.legacyName(fluid);
        // NTM fluids give their legacy name; any other fluid, for which legacyName returns null,
        // falls back to its registry id string, such as minecraft:water.
        return legacy == null ? BuiltInRegistries.FLUID.getKey(fluid).toString() : legacy;
    }

    public static Map<String, DataValue> rbmk(RBMKBaseBlockEntity column) {
        // LinkedHashMap keeps insertion order, so the shared keys come first and subtype keys
        // follow in the order of the checks below.
        Map<String, DataValue> values = new LinkedHashMap<>();
        values.put("heat", new DataValueFloat((float)column.heat));
        values.put("RSIM_feed", new DataValueFloat(column.reasimWater));
        values.put("RSIM_steam", new DataValueFloat(column.reasimSteam));

        // The subtype checks are separate ifs rather than else-ifs, so a column matching several
        // types gets every matching group of keys.
        if (column instanceof RBMKBoilerBlockEntity boiler) {
            values.put("feed", new DataValueFloat(boiler.feed.getFill()));
            values.put("steam", new DataValueFloat(boiler.steam.getFill()));
            values.put("steamType", new DataValueString(fluidName(boiler.steam.getTankType())));
        }
        if (column instanceof RBMKControlBlockEntity control) {
            // level is in percent, 0-100
            values.put("level", new DataValueFloat((float)control.extraction * 100f));
            // Both values are scaled by 100, so a target of 0.35 reports 35.
            values.put("targetLevel", new DataValueFloat((float)control.target * 100f));
            // The color key is written only for manual rods that have a group, as the group's enum
            // ordinal; otherwise the key is absent.
            if (control instanceof RBMKManualControlBlockEntity manual && manual.group != null)
                values.put("color", new DataValueFloat(manual.group.ordinal()));
        }
        if (column instanceof RBMKCoolerBlockEntity cooler) {
            // t0: coolant, t1: product
            values.put("t0_fluidType", new DataValueString(fluidName(cooler.coolant.getTankType())));
            values.put("t0_fluidAmount", new DataValueFloat(cooler.coolant.getFill()));
            values.put("t1_fluidType", new DataValueString(fluidName(cooler.product.getTankType())));
            values.put("t1_fluidAmount", new DataValueFloat(cooler.product.getFill()));
        }
        if (column instanceof RBMKHeaterBlockEntity heater) {
            // Uses the same t0/t1 key names as the cooler, with t0 the feed tank and t1 the steam
            // tank.
            values.put("t0_fluidType", new DataValueString(fluidName(heater.feed.getTankType())));
            values.put("t0_fluidAmount", new DataValueFloat(heater.feed.getFill()));
            values.put("t1_fluidType", new DataValueString(fluidName(heater.steam.getTankType())));
            values.put("t1_fluidAmount", new DataValueFloat(heater.steam.getFill()));
        }
        if (column instanceof RBMKIrradiationColumnBlockEntity outgasser) {
            // Progress is reported against the column's threshold, which callers see as
            // maxProgress.
            values.put("gas", new DataValueFloat(outgasser.gas.getFill()));
            values.put("progress", new DataValueFloat((float)outgasser.progress));
            values.put("maxProgress", new DataValueFloat(outgasser.threshold));
        }
        if (column instanceof RBMKRodBlockEntity rod) {
            ItemStack stack = rod.getItem(0);
            // Slot 0 is read; if it is empty or holds no RBMK rod item, item is null and each rod
            // key below reports 0, so the five keys are always present.
            RBMKRodItem item = stack.getItem() instanceof RBMKRodItem rbmk ? rbmk : null;
            values.put("enrichment", new DataValueFloat(item == null ? 0f : (float)RBMKRodItem.getEnrichment(stack)));
            values.put("xenon", new DataValueFloat(item == null ? 0f : (float)RBMKRodItem.getPoison(stack)));
            values.put("c_heat", new DataValueFloat(item == null ? 0f : (float)RBMKRodItem.getHullHeat(stack)));
            values.put("c_coreHeat", new DataValueFloat(item == null ? 0f : (float)RBMKRodItem.getCoreHeat(stack)));
            // Unlike the static stack reads above, the melting point comes from the item instance,
            // which is why the null guard is needed here.
            values.put("c_maxHeat", new DataValueFloat(item == null ? 0f : (float)item.meltingPoint));
        }
        return values;
    }
}
