/*
 * Shared catalogue of typed keys for instrument variables and configuration entries, bound by
 * variable nodes and read back through Control.getConfig. Each ValueKey pairs a string name with a
 * ValueType and a default value. Every number key defaults to 0, every boolean key to false, every
 * string key to an empty value, and the single enumeration key to DyeColor.WHITE. The class only
 * holds these constants, with a private constructor and no methods.
 */
package com.cytavo.control.controls;

import com.cytavo.control.ValueKey;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.world.item.DyeColor;

public final class InstrumentValues {
	/**
	 * Blocks instantiation, since the class exists only as a holder for the constants.
	 */
	private InstrumentValues() {}

	public static final ValueKey<DataValueFloat> B = new ValueKey<>("b", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> BLUE = new ValueKey<>("blue", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueBoolean> CLAMP = new ValueKey<>("clamp", ValueType.BOOLEAN, new DataValueBoolean(false));
	/**
	 * The enumeration type is built from the DyeColor class, so only that enum's constants fit
	 * this key, and its default is the WHITE constant.
	 */
	public static final ValueKey<DataValueEnum<DyeColor>> COLOR = new ValueKey<>("color", ValueType.enumeration(DyeColor.class), new DataValueEnum<>(DyeColor.WHITE));
	public static final ValueKey<DataValueFloat> COLOR_B = new ValueKey<>("colorB", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> COLOR_G = new ValueKey<>("colorG", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> COLOR_R = new ValueKey<>("colorR", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> DECIMALS = new ValueKey<>("decimals", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> DECIMAL_LENGTH = new ValueKey<>("decimalLength", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> DIGIT_COUNT = new ValueKey<>("digitCount", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> DIVISIONS = new ValueKey<>("divisions", ValueType.NUMBER, new DataValueFloat(0));
	/**
	 * Unlike the camelCase names of the other keys, this name contains a space, so anything that
	 * matches keys by name has to use "from index" exactly.
	 */
	public static final ValueKey<DataValueFloat> FROM_INDEX = new ValueKey<>("from index", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> G = new ValueKey<>("g", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> GREEN = new ValueKey<>("green", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> HEIGHT = new ValueKey<>("height", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> HORIZONTAL_LINE_DIVISION = new ValueKey<>("horizontalLineDivision", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueBoolean> IS_COVER_OPEN = new ValueKey<>("isCoverOpen", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueBoolean> IS_DECIMAL = new ValueKey<>("isDecimal", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueBoolean> IS_LIT = new ValueKey<>("isLit", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueBoolean> IS_ON = new ValueKey<>("isOn", ValueType.BOOLEAN, new DataValueBoolean(false));
	/**
	 * LargeButton declares this key and IS_LIT as variables; its press graph writes both of them,
	 * and its tick graph sets both back to false through InstrumentNodes.reset.
	 */
	public static final ValueKey<DataValueBoolean> IS_PUSHED = new ValueKey<>("isPushed", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueString> LABEL = new ValueKey<>("label", ValueType.STRING, new DataValueString(""));
	public static final ValueKey<DataValueFloat> LENGTH = new ValueKey<>("length", ValueType.NUMBER, new DataValueFloat(0));
	/**
	 * MIN_VALUE and MAX_VALUE both default to 0, so a control that reads them without setting
	 * either gets a zero-width range.
	 */
	public static final ValueKey<DataValueFloat> MAX_VALUE = new ValueKey<>("maxValue", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> MIN_VALUE = new ValueKey<>("minValue", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> NEEDLE_OFFSET = new ValueKey<>("needleOffset", ValueType.NUMBER, new DataValueFloat(0));
	/**
	 * Shares the string name "value" with TEXT_VALUE; the two differ only in type, a number here
	 * and a string there.
	 */
	public static final ValueKey<DataValueFloat> NUMBER_VALUE = new ValueKey<>("value", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueBoolean> OFFSET_U = new ValueKey<>("offsetU", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueBoolean> OFFSET_V = new ValueKey<>("offsetV", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueFloat> POSITION = new ValueKey<>("position", ValueType.NUMBER, new DataValueFloat(0));
	/**
	 * A separate key from POSITION, with a name that differs only by its trailing s.
	 */
	public static final ValueKey<DataValueFloat> POSITIONS = new ValueKey<>("positions", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> R = new ValueKey<>("r", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> RED = new ValueKey<>("red", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> SCALE = new ValueKey<>("scale", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueFloat> SEGMENTS = new ValueKey<>("segments", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueString> SKIN = new ValueKey<>("skin", ValueType.STRING, new DataValueString(""));
	public static final ValueKey<DataValueFloat> SUBDIVISIONS = new ValueKey<>("subdivisions", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueString> TEXT = new ValueKey<>("text", ValueType.STRING, new DataValueString(""));
	public static final ValueKey<DataValueFloat> TEXT_OFFSET = new ValueKey<>("textOffset", ValueType.NUMBER, new DataValueFloat(0));
	/**
	 * Same name as NUMBER_VALUE but typed as a string, so which of the two applies depends on the
	 * control that uses it.
	 */
	public static final ValueKey<DataValueString> TEXT_VALUE = new ValueKey<>("value", ValueType.STRING, new DataValueString(""));
	public static final ValueKey<DataValueFloat> VERTICAL_LINE_SPAN = new ValueKey<>("verticalLineSpan", ValueType.NUMBER, new DataValueFloat(0));
	public static final ValueKey<DataValueBoolean> WHITE = new ValueKey<>("white", ValueType.BOOLEAN, new DataValueBoolean(false));
	public static final ValueKey<DataValueFloat> WIDTH = new ValueKey<>("width", ValueType.NUMBER, new DataValueFloat(0));
}
