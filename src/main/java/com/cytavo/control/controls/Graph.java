/*
 * Registers the graph instrument as a concrete GraphControl, and only adds the copy constructor
 * needed by the registry.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.graph.GraphControl;

public final class Graph extends GraphControl {
    public Graph(String name, String registryName, ControlPanel panel) {
        super(name, registryName, panel);
    }

    @Override
    public Control newControl(ControlPanel panel) {
        // Copies keep the name and registry name but attach to the given panel.
        return new Graph(name(), registryName, panel);
    }
}
