/*
 * Validates and applies automatic-control settings for an RBMK column, from either a CompoundTag
 * or explicit values. The tag form fills missing keys from the column and turns unreadable ones
 * into values that fail validation. The explicit form checks ranges and records differing fields
 * as bits 8..12. It then writes all five fields, calls markChanged, syncUnitsChanged with that
 * mask, and networkPackNTTracking.
 */
package com.cytavo.blockentity.machine.rbmk;

import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;

import net.minecraft.nbt.CompoundTag;

/** Server authority for the automatic-control curve and regulation thresholds. */
public final class CursedRBMKParameters {
	private CursedRBMKParameters() { }
	/**
	 * A present key that cannot be read becomes NaN, so apply rejects it at the finite check
	 * instead of keeping the old value.
	 */
	private static double number(CompoundTag data , String key , double previous) {
		return data.contains(key) ? data.getDouble(key).orElse(Double.NaN) : previous;
	}
	public static boolean apply(RBMKControlAutoBlockEntity column , CompoundTag data) {
		// A missing function keeps the current ordinal; an unreadable one becomes -1 and fails the
		// range check.
		return apply(column ,
		             data.contains("function") ? data.getInt("function").orElse(-1) : column.function.ordinal() ,
		             number(data , "levelLower" , column.levelLower) ,
		             number(data , "levelUpper" , column.levelUpper) ,
		             number(data , "heatLower" , column.heatLower) ,
		             number(data , "heatUpper" , column.heatUpper));
	}
	/**
	 * Returns false with no writes on rejected input, and true both when nothing differs and after
	 * applying. Levels 0..100 and heats 0..9999 are inclusive, so heatLower 200 with heatUpper 150
	 * passes the ranges but fails the ordering check.
	 */
	public static boolean apply(RBMKControlAutoBlockEntity column , int functionId , double actualLevelLower , double actualLevelUpper , double actualHeatLower , double actualHeatUpper) {
		ControlCurve[] functions = ControlCurve.VALUES;
		if (functionId < 0 || functionId >= functions.length) return false;
		if (!Double.isFinite(actualLevelLower) || !Double.isFinite(actualLevelUpper) || !Double.isFinite(actualHeatLower) || !Double.isFinite(actualHeatUpper)) return false;
		if (actualLevelLower < 0D || actualLevelLower > 100D || actualLevelUpper < 0D || actualLevelUpper > 100D) return false;
		if (actualHeatLower < 0D || actualHeatLower > 9999D || actualHeatUpper < 0D || actualHeatUpper > 9999D) return false;
		// Reject equal or reversed heat thresholds when any threshold changes.
		long changed = 0L;
		if (actualLevelLower != column.levelLower) changed |= 1L << 8;
		if (actualLevelUpper != column.levelUpper) changed |= 1L << 9;
		if (actualHeatLower != column.heatLower) changed |= 1L << 10;
		if (actualHeatUpper != column.heatUpper) changed |= 1L << 11;
		if (changed != 0L && actualHeatUpper <= actualHeatLower) return false;
		// This bit is set after the ordering check, so changing only the function is applied even
		// if the stored heat thresholds are equal or reversed.
		if (functionId != column.function.ordinal()) changed |= 1L << 12;
		if (changed == 0L) return true;
		// All five fields are written whether changed or not; only the mask passed to
		// syncUnitsChanged marks which ones differ.
		column.hbm$syncSet$RBMKControlAutoBlockEntity$levelLower(actualLevelLower); column.hbm$syncSet$RBMKControlAutoBlockEntity$levelUpper(actualLevelUpper);
		column.hbm$syncSet$RBMKControlAutoBlockEntity$heatLower(actualHeatLower); column.hbm$syncSet$RBMKControlAutoBlockEntity$heatUpper(actualHeatUpper);
		column.hbm$syncSet$RBMKControlAutoBlockEntity$function(functions[functionId]);
		column.markChanged(); column.syncUnitsChanged(-1 , changed); column.networkPackNTTracking(); return true;
	}
}
