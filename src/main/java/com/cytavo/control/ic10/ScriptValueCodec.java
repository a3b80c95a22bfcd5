/*
 * Saves IC10 values to NBT, reads them back, and reports their wire cost. encode picks a long,
 * double or string tag for scalars and the panel value's own NBT for Panel. decode reverses this,
 * rejects anything that breaks that mapping, and turns value-format failures into
 * PanelFormatException.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.PanelFormatException;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFormatException;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ScriptValueCodec {
	/**
	 * Measured once on a zero-valued tag and reused for every Integral or Decimal. Text and Panel
	 * are measured per value instead.
	 */
	private static final ValueWireCost INTEGRAL_COST = ValueWireCost.measure(LongTag.valueOf(0L));
	private static final ValueWireCost DECIMAL_COST = ValueWireCost.measure(DoubleTag.valueOf(0.0D));

	private ScriptValueCodec() {}

	public static Tag encode(ScriptValue value) { return switch(value) {
		case ScriptValue.Integral integer -> LongTag.valueOf(integer.value());
		case ScriptValue.Decimal decimal -> DoubleTag.valueOf(decimal.value());
		case ScriptValue.Text text -> StringTag.valueOf(text.value());
		case ScriptValue.Panel panel -> panel.value().writeToNBT();
	}; }

	/**
	 * Non-finite doubles and oversized strings fail in the ScriptValue constructors with
	 * DataValueFormatException, which is rethrown below as PanelFormatException. For example, a
	 * DoubleTag holding NaN ends up as "Invalid saved IC10 value".
	 */
	public static ScriptValue decode(Tag tag) { try { return switch(tag) {
		case LongTag integer -> ScriptValue.integral(integer.value());
		case DoubleTag decimal -> ScriptValue.decimal(decimal.value());
		case StringTag text -> ScriptValue.text(text.value());
		// A compound that decodes to a NUMBER or STRING is refused because encode always writes
		// those as DoubleTag or StringTag. This also keeps them out of the Panel constructor.
		case CompoundTag panel -> { DataValue panelValue = DataValue.newFromNBT(panel); if (panelValue.getType() == DataValue.DataType.NUMBER || panelValue.getType() == DataValue.DataType.STRING) throw new PanelFormatException("IC10 scalar values require their canonical numeric or text tag"); yield new ScriptValue.Panel(panelValue); }
		// Any other tag kind, such as an int tag, is rejected and its tag id is reported.
		default -> throw new PanelFormatException("Invalid IC10 state value tag kind: " + tag.getId()); // NOSONAR
	}; } catch(DataValueFormatException invalid) { throw new PanelFormatException("Invalid saved IC10 value", invalid); } }

	public static ValueWireCost cost(ScriptValue value) { Objects.requireNonNull(value); return switch(value) {
		case ScriptValue.Integral ignored -> INTEGRAL_COST;
		case ScriptValue.Decimal ignored -> DECIMAL_COST;
		// Text costs come from that instance's lazily cached figures. Panel costs are read from
		// the DataValue each time.
		case ScriptValue.Text text -> new ValueWireCost(text.wireHeapBytes(), text.wirePayloadBytes());
		case ScriptValue.Panel panel -> new ValueWireCost(panel.value().wireHeapBytes(), panel.value().wirePayloadBytes());
	}; }

	/**
	 * Combines the value's cost with the entry name through ValueWireCost.namedEntry.
	 */
	public static ValueWireCost entryCost(String name, ScriptValue value) { return cost(value).namedEntry(name); }
}
