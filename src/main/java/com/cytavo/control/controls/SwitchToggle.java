/*
 * Defines an on/off switch control that holds one boolean, starting false, and emits one
 * "ctrl_press" event. Its default nodes come from the shared toggle helper.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.types.DataValueBoolean;

import java.util.Collections;
import java.util.List;

public class SwitchToggle extends Control {
    public SwitchToggle(String name, String registryName, ControlPanel panel) {
        super(name, registryName, panel);
        declareVariable(InstrumentValues.IS_ON, new DataValueBoolean(false));
    }

    @Override
    public float[] getSize() {
        return new float[]{1.0F, 1.0F, 0.62F};
    }

    @Override
    public List<String> getOutEvents() {
        return Collections.singletonList("ctrl_press");
    }

    @Override
    public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
        // IS_ON is the key declared in the constructor, so the helper works on this control's own
        // boolean.
        InstrumentDefaults.toggle(this, InstrumentValues.IS_ON);
    }
    @Override
    public Control newControl(ControlPanel panel) {
        // The copy keeps the name and registry name but starts off again.
        return new SwitchToggle(this.name(), this.registryName, panel);
    }
}
