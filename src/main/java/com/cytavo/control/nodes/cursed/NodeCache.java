/*
 * Passes its input value straight through to its output and keeps the last distinct value as
 * saved, persisted state. The output's feedback supplier reads that stored value. Whenever the
 * stored value changes, the runtime state cost is recomputed as the "previous" header cost plus
 * the value's own wire cost.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.nodes.TypedValueNode;
import com.cytavo.control.nodes.ValuePrototype;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import net.minecraft.nbt.CompoundTag;

public class NodeCache extends TypedValueNode {
    /**
     * Fixed part of the state cost; each update adds the wire cost of whichever value is currently
     * stored.
     */
    private static final ValueWireCost PREVIOUS_HEADER_COST = stateEntryHeaderCost("previous");
    private Ports<?> ports;

    private static final class Ports<T extends DataValue> {
        final InputPort<T> input;
        final OutputPort<T> output;
        T previous;

        Ports(InputPort<T> input, OutputPort<T> output, T previous) {
            this.input = input;
            this.output = output;
            this.previous = previous;
            // The lambda reads the field at call time, so later assignments in advance and
            // restorePrevious are seen without re-registering.
            output.withFeedback(() -> this.previous);
        }
    }

    public NodeCache(float x, float y) {
        super(x, y, new DataValueFloat(0));
        editorElements = 1;
        initializeValuePorts();
    }

    @Override
    protected void beforeValuePrototypeChange(DataValue initial) {
        // Resets the cost to match the initial value, which rebuildValuePorts then stores as
        // previous.
        replaceRuntimeStateCost(PREVIOUS_HEADER_COST.plus(initial.wireCost()));
    }

    @Override
    protected <T extends DataValue> void rebuildValuePorts(ValuePrototype<T> selected) {
        // Building new Ports drops any previously stored value for the old value type.
        ports = new Ports<>(selected.input(this, "Input"), selected.output(this, "Output"), selected.initial());
    }

    @Override
    public String type() {
        return "cytavo_cache";
    }

    @Override
    protected boolean tracksDependencyChanges() {
        return false;
    }

    @Override
    protected void compute() {
        advance(ports);
    }

    private <T extends DataValue> void advance(Ports<T> state) {
        var value = state.input.read();
        // Equal values publish without touching cost or saved state, so steady input does not mark
        // the node dirty.
        if (!state.previous.equals(value)) {
            replaceRuntimeStateCost(PREVIOUS_HEADER_COST.plus(value.wireCost()));
            state.previous = value;
            savedStateChanged();
        }
        state.output.publish(value);
    }

    @Override
    public CompoundTag writeToNBT(CompoundTag tag, NodeSystem system) {
        tag.put("previous", ports.previous.writeToNBT());
        return super.writeToNBT(tag, system);
    }

    @Override
    public void readFromNBT(CompoundTag tag, NodeSystem system) {
        requireDetachedDefinition();
        super.readFromNBT(tag, system);
        // Runs after super.readFromNBT, so the value is checked against the output type that is
        // active after the base state is loaded.
        restorePrevious(ports, DataValue.newFromNBT(PanelTagRead.compound(tag, "previous")));
    }

    private <T extends DataValue> void restorePrevious(Ports<T> state, DataValue value) {
        T checked = state.output.valueType.check(value);
        // The cost update is handed over as a callback instead of being applied directly here.
        restoreStateField("previous", () -> replaceRuntimeStateCost(PREVIOUS_HEADER_COST.plus(checked.wireCost())));
        state.previous = checked;
    }
}
