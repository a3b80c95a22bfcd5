/*
 * Holds the fixed catalogue of instrument kinds and connects it to ControlRegistry and to default
 * graph creation. Each Definition pairs a registry id, a display name and a category with a
 * constructor reference. register() hands every id to the registry, which later creates controls
 * through Definition.create. populateDefaults fills in a control's starting graphs only when it
 * has none.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ControlInstruments {
    /**
     * Category labels used by the definitions below; "RBMK Display", "Graph" and "Lever" each have
     * entries of their own in ALL.
     */
    public static final List<String> CATEGORIES = List.of(
            "Button", "Switch", "Slider", "Knob", "Dial", "Display", "Indicator", "Meter", "Label", "RBMK Display", "Graph", "Lever"
    );
    /**
     * Order here is the order register() uses; ids must be unique for the registry lookup to stay
     * unambiguous.
     */
    public static final List<Definition> ALL = List.of(
            new Definition("button_push", "Push Button", "Button", ButtonPush::new),
            new Definition("button_emergency_push", "Emergency Push Button", "Button", ButtonEmergencyPush::new),
            new Definition("button_encased_push", "Encased Push Button", "Button", ButtonEncasedPush::new),
            new Definition("switch_toggle", "Toggle Switch", "Switch", SwitchToggle::new),
            new Definition("switch_rotary_toggle", "Rotary Toggle Switch", "Switch", SwitchRotaryToggle::new),
            new Definition("slider_vertical", "Vertical Slider", "Slider", SliderVertical::new),
            new Definition("knob_control", "Control Knob", "Knob", KnobControl::new),
            new Definition("display_7seg", "7-seg Display", "Display", DisplaySevenSeg::new),
            new Definition("display_text", "Text Display", "Display", DisplayText::new),
            new Definition("dial_square", "Square Dial", "Dial", DialSquare::new),
            new Definition("dial_large", "Large Dial", "Dial", DialLarge::new),
            new Definition("indicator_lamp", "Indicator Lamp", "Indicator", IndicatorLamp::new),
            new Definition("indicator_lamp_rgb", "Indicator Lamp (RGB)", "Indicator", IndicatorLampRGB::new),
            new Definition("label", "Label", "Label", Label::new),
            new Definition("cytavo_nixie","Nixie Tube","Display",NixieDisplay::new),
			new Definition("cytavo_sbswitch","Large Switch","Switch",LargeSwitch::new),
			new Definition("cytavo_sbbutton","Large Button","Button",LargeButton::new),
			new Definition("cytavo_textindicator","Text Indicator","Indicator",TextIndicator::new),
			new Definition("cytavo_rbmk","RBMK Display","RBMK Display",RBMKDisplay::new),
			new Definition("cytavo_graph","Graph","Graph",Graph::new),
			new Definition("cytavo_meter_h","Horizontal Meter","Meter",MeterHorizontal::new),
			new Definition("cytavo_meter_v","Vertical Meter","Meter",MeterVertical::new),
			new Definition("cytavo_drawing_box","Boxed Label","Label",Drawing::new),
			new Definition("cytavo_lever_h","Horizontal Lever","Lever",LeverHorizontal::new),
			new Definition("cytavo_lever_v","Vertical Lever","Lever",LeverVertical::new)
    );

    private ControlInstruments() {}

    public static void register() {
        // Registers a method reference, so each registry lookup builds a fresh control for the
        // given panel.
        for (Definition definition : ALL) ControlRegistry.register(definition.id(), definition::create);
    }

    public static boolean populateDefaults(Control control) {
        // Returns false without changes if the control already has any receive or send node, so
        // existing graphs are never overwritten.
        if (!control.receiveNodeMap.isEmpty() || !control.sendNodeMap.isEmpty()) return false;
        Map<String, ControlEvent> events = new LinkedHashMap<>();
        // The LinkedHashMap keeps out-events before in-events, and putIfAbsent makes a name listed
        // in both produce only one ControlEvent.
        for (String name : control.getOutEvents()) events.putIfAbsent(name, ControlEvent.newEvent(name));
        for (String name : control.getInEvents()) events.putIfAbsent(name, ControlEvent.newEvent(name));
        control.populateDefaultNodes(List.copyOf(events.values()));
        // True only if populateDefaultNodes actually added nodes; controls with an empty
        // implementation, such as IndicatorLamp, yield false.
        return !control.receiveNodeMap.isEmpty() || !control.sendNodeMap.isEmpty();
    }

    public record Definition(String id, String name, String category, Factory factory) {
        public Control create(ControlPanel panel) {
            // The record's display name is passed as the control's name and its id as
            // registryName, for example "Push Button" and "button_push".
            return factory.create(name, id, panel);
        }
    }

    @FunctionalInterface
    public interface Factory {
        Control create(String name, String registryName, ControlPanel panel);
    }
}
