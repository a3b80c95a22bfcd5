/*
 * Aggregates a named numeric property across all endpoints the owning control is linked to. On
 * each compute it walks the control's tagged link positions, asks the world's ControlEventSystem
 * for the endpoint at each position, reads the property from its query data and collects the
 * numbers. It then hands the filled prefix of the array to CombineMethod and publishes the
 * combined value and how many endpoints contributed. The property name and combine method are
 * saved settings changed through setData.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeOptions;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Reads one numeric query property from every linked endpoint that reports it and combines the
 * readings into one number.
 */
public class NodeBulkQuery extends Node {
	public enum CombineMethod {
		SUM, AVERAGE, MINIMUM, MAXIMUM;

		/**
		 * Combines count values; callers never pass an empty run.
		 */
		public double combine(double[] values,int count) {
			// Each method starts from its identity value, so SUM and AVERAGE begin at 0, MINIMUM
			// at positive infinity and MAXIMUM at negative infinity.
			double result = switch (this) {
				case SUM, AVERAGE -> 0;
				case MINIMUM -> Double.POSITIVE_INFINITY;
				case MAXIMUM -> Double.NEGATIVE_INFINITY;
			};
			for (int i = 0; i < count; i++) {
				result = switch (this) {
					case SUM, AVERAGE -> result + values[i];
					case MINIMUM -> Math.min(result,values[i]);
					case MAXIMUM -> Math.max(result,values[i]);
				};
			}
			// An empty run would leave AVERAGE as 0 divided by 0, which is NaN, and MINIMUM or
			// MAXIMUM at infinity.
			return this == AVERAGE ? result / count : result;
		}
	}

	public final OutputPort<DataValueFloat> outResult;
	public final OutputPort<DataValueFloat> outCount;
	private final Control ctrl;
	private CombineMethod combineMethod = CombineMethod.SUM;
	private String dataName = "";

	public NodeBulkQuery(float x,float y,Control ctrl) {
		super(x,y);
		this.ctrl = ctrl;
		outResult = output("Result",ValueType.NUMBER,new DataValueFloat(0));
		outCount = output("Count",ValueType.NUMBER,new DataValueFloat(0));
		editorElements = 2;
		recalcSize();
	}

	@Override
	public String type() {
		return "bulkQuery";
	}

	/**
	 * Endpoint readings change between requests, so every request reads them again.
	 */
	@Override
	protected boolean cacheResult() {
		return false;
	}

	/**
	 * Links without a loaded endpoint, or whose endpoint does not report the property, are left
	 * out. With nothing left there is no reading.
	 */
	@Override
	protected void compute() {
		if (dataName.isEmpty()) throw fault(ControlProblem.UNCONFIGURED,"dataName");
		ControlEventSystem events = ControlEventSystem.get(ctrl.panel.parent.getControlWorld());
		// Sized to the link count, so count can never run past the end of the array.
		double[] values = new double[ctrl.taggedLinks.size()];
		int count = 0;
		for (BlockPos position : ctrl.taggedLinks.values()) {
			ControlProvider provider = events.getControllable(position);
			if (provider == null) continue;
			DataValue value = provider.getQueryData().get(dataName);
			if (value == null) continue;
			// A property that exists but is not a number stops the whole reading with a fault
			// instead of being skipped.
			if (!(value instanceof DataValueFloat number)) throw fault(ControlProblem.TYPE_MISMATCH,dataName);
			values[count++] = number.value();
		}
		if (count == 0) throw fault(ControlProblem.MISSING_QUERY,dataName);
		// Only the first count entries are combined: with three links, one unloaded, and readings
		// 2 and 6, SUM gives 8, AVERAGE 4, MINIMUM 2, MAXIMUM 6 and Count 2.
		double result = combineMethod.combine(values,count);
		// A sum of large floats can exceed float range even though each reading fits.
		if (!Float.isFinite((float)result)) throw fault(ControlProblem.MATH_DOMAIN,combineMethod.name());
		outResult.publish(new DataValueFloat((float)result));
		outCount.publish(new DataValueFloat(count));
	}

	public CombineMethod combineMethod() { return combineMethod; }
	public String dataName() { return dataName; }

	public NodeBulkQuery setData(String property,CombineMethod method) {
		requireDetachedDefinition();
		Objects.requireNonNull(property);
		Objects.requireNonNull(method);
		boolean changed = !dataName.equals(property) || combineMethod != method;
		dataName = property;
		combineMethod = method;
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("combineMethod",combineMethod.name());
		tag.putString("dataName",dataName);
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		combineMethod = NodeOptions.read(tag,"combineMethod",CombineMethod.class);
		dataName = PanelTagRead.text(tag,"dataName",128);
		super.readFromNBT(tag,system);
	}
}
