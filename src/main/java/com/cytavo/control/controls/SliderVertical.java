/*
 * Defines a vertical slider control that holds one float value, starting at 0.0, and emits one
 * "ctrl_press" event. Its default nodes come from the shared bounded-adjuster helper, given 5.0.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueFloat;

import java.util.Collections;
import java.util.List;

public class SliderVertical extends Control {
    public SliderVertical(String name, String registryName, ControlPanel panel) {
        super(name, registryName, panel);
        declareVariable(InstrumentValues.NUMBER_VALUE, new DataValueFloat(0.0F));
    }

    @Override
    public float[] getSize() {
        return new float[]{0.8125F, 2.3125F, 0.31F};
    }
    @Override
    public List<String> getOutEvents() {
        return Collections.singletonList("ctrl_press");
    }
    @Override
    public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
        InstrumentDefaults.boundedAdjuster(this, 5.0F);
    }

    @Override
    public Control newControl(ControlPanel panel) {
        // The copy goes through the constructor, so it keeps the name and registry name but
        // declares its value afresh at 0.0.
        return new SliderVertical(this.name(), this.registryName, panel);
    }
}
