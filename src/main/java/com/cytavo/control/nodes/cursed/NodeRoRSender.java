/*
 * Broadcasts the Signal input as text on the radio frequency given by Frequency each time output
 * runs. Numbers are truncated to integers, booleans become "1" or "0", enums use their toString,
 * and composite values are sent as a fixed placeholder.
 */
package com.cytavo.control.nodes.cursed;

import com.hbm.handler.radio.RadioSystem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.NodeOutput;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class NodeRoRSender extends NodeOutput {
	public final InputPort<DataValueString> inFrequency;
	public final InputPort<DataValue> inSignal;
	private final @Nullable Level level;

	public NodeRoRSender(float x, float y, @Nullable Level level) {
		super(x, y);
		this.level = level;
		this.inFrequency = input("Frequency",ValueType.STRING,new DataValueString(""));
		this.inSignal = input("Signal",ValueType.ANY,new DataValueString(""));
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_ror_sender";
	}

	@Override
	public boolean doOutput(ControlProvider from, Map<String, NodeSystem> sendNodeMap, Map<String, BlockPos> links) {
		String frequency = inFrequency.read().value();
		// The pattern switch has no default, so the compiler requires these cases to cover every
		// permitted DataValue subtype. For example, 3.7 sends "3" and -3.7 sends "-3".
		String signal = switch (inSignal.read()) {
			case DataValueFloat number -> Integer.toString((int)number.value());
			case DataValueString text -> text.value();
			case DataValueBoolean truth -> truth.value() ? "1" : "0";
			case DataValueEnum<?> enumeration -> enumeration.value().toString();
			case DataValueComposite ignored -> "< PACKED >";
		};
		// With no level nothing is sent, yet true is still returned.
		if (level != null) RadioSystem.send(level, frequency, signal);
		return true;
	}
}
