/*
 * Builds a fixed table of named control events, each listing the typed fields its payload carries
 * together with a default value for each field. Field keys are shared constants made by small
 * helpers that pair a name, a value type and an initial value, and several events reuse the same
 * key, such as LEVEL. The table is filled once, in declaration order, when the class loads, so
 * names() reports that order. Looking up an unknown event or field throws PanelFormatException
 * instead of returning null.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

/** Event identifiers and the field schemas of each control event. */
public final class ControlEvents {
    /**
     * Keys made by bool default to false and keys made by number default to 0 unless a second
     * argument is given, as with HOSTILE and MACHINES (true) or PRIORITY (2).
     */
    public static final EventKey<DataValueBoolean> IS_ON = bool("isOn");
    public static final EventKey<DataValueBoolean> IS_BLACKLIST_FILTER = bool("isBlacklistFilter", true);
    public static final EventKey<DataValueBoolean> PLAYERS = bool("players");
    public static final EventKey<DataValueBoolean> PASSIVE = bool("passive");
    public static final EventKey<DataValueBoolean> HOSTILE = bool("hostile", true);
    public static final EventKey<DataValueBoolean> MACHINES = bool("machines", true);
    public static final EventKey<DataValueBoolean> IS_SNEAKING = bool("isSneaking");
    public static final EventKey<DataValueBoolean> UP = bool("up");
    public static final EventKey<DataValueBoolean> DOWN = bool("down");
    public static final EventKey<DataValueBoolean> LEFT = bool("left");
    public static final EventKey<DataValueBoolean> RIGHT = bool("right");
    public static final EventKey<DataValueBoolean> IS_POWERED = bool("isPowered");
    public static final EventKey<DataValueBoolean> IS_WEAKLY_POWERED = bool("isWeaklyPowered");
    public static final EventKey<DataValueBoolean> IS_STRONGLY_POWERED = bool("isStronglyPowered");
    public static final EventKey<DataValueFloat> TIME = number("time");
    public static final EventKey<DataValueFloat> STATE = number("state");
    public static final EventKey<DataValueFloat> PASSCODE = number("passcode");
    public static final EventKey<DataValueFloat> MODE = number("mode");
    public static final EventKey<DataValueFloat> COLOR = number("color");
    public static final EventKey<DataValueFloat> LEVEL = number("level");
    public static final EventKey<DataValueFloat> POWER = number("power");
    public static final EventKey<DataValueFloat> WEAK = number("weak");
    public static final EventKey<DataValueFloat> STRONG = number("strong");
    public static final EventKey<DataValueFloat> SIZE = number("size");
    public static final EventKey<DataValueFloat> PU = number("pu");
    public static final EventKey<DataValueFloat> PRIORITY = number("priority", 2);
    public static final EventKey<DataValueFloat> HEAT_PER_TICK = number("heatPerTick");
    public static final EventKey<DataValueFloat> FROM_INDEX = number("from index");
    public static final EventKey<DataValueFloat> TO_INDEX = number("to index");
    /**
     * BOOSTER_ACTIVE and PULSER_ACTIVE both use the field name "active". TORCH_IS_ON reuses "isOn"
     * as a number, while IS_ON and TURRET_IS_ON use it as booleans. Because they are separate
     * constants, each event keeps its own type and default for the same name.
     */
    public static final EventKey<DataValueFloat> BOOSTER_ACTIVE = number("active");
    public static final EventKey<DataValueFloat> TORCH_IS_ON = number("isOn");
    public static final EventKey<DataValueFloat> PULSER_ACTIVE = number("active");
    public static final EventKey<DataValueFloat> PULSER_CHARGE = number("charge");
    public static final EventKey<DataValueBoolean> TURRET_IS_ON = bool("isOn", true);
    public static final EventKey<DataValueString> NAME = text("name");
    public static final EventKey<DataValueString> CODE = text("code");
    public static final EventKey<DataValueString> TAG = text("tag");
    /**
     * ValueType.ANY lets this field carry a value of any type; until a value is set it holds an
     * empty string value.
     */
    public static final EventKey<DataValue> VALUE = new EventKey<>("value", ValueType.ANY, new DataValueString(""));
    /**
     * Facing fields default to Direction.NORTH.
     */
    public static final EventKey<DataValueEnum<Direction>> FACING =
            new EventKey<>("facing", ValueType.enumeration(Direction.class), new DataValueEnum<>(Direction.NORTH));

    /**
     * The compact constructor copies the field list into an unmodifiable list, so changes the
     * caller later makes to its own list do not reach the definition.
     */
    public record Definition(String name, List<EventKey<?>> fields) {
        public Definition {
            fields = List.copyOf(fields);
        }

        /**
         * Resolves a field in two steps. Declared fields are checked first, in order, so a
         * declared name always wins. After that, "tag", "from index" and "to index" resolve on
         * every event, even where they are not declared. For example, field("tag") on "tick"
         * returns TAG although tick declares only TIME. Any other name throws.
         */
        public EventKey<?> field(String name) {
            for (EventKey<?> field : fields) if (field.name().equals(name)) return field;
            return switch (name) {
                case "tag" -> TAG;
                case "from index" -> FROM_INDEX;
                case "to index" -> TO_INDEX;
                default -> throw new PanelFormatException("Unknown field " + name + " in event " + this.name);
            };
        }
    }

    /**
     * This line must stay below every key constant. Static fields initialize in textual order, so
     * if it moved above them, definitions() would read null keys.
     */
    private static final Map<String, Definition> DEFINITIONS = definitions();

    /**
     * Returns the event's definition or throws PanelFormatException; callers never see null.
     */
    public static Definition definition(String name) {
        var definition = DEFINITIONS.get(name);
        if (definition == null) throw new PanelFormatException("Unknown control event: " + name);
        return definition;
    }

    /**
     * Returns a copy of the event names in the order the define calls run in definitions().
     */
    public static List<String> names() {
        return List.copyOf(DEFINITIONS.keySet());
    }

    /**
     * The map is a LinkedHashMap so that it keeps the order of the define calls. It is wrapped as
     * unmodifiable before it is published.
     */
    private static Map<String, Definition> definitions() {
        var events = new LinkedHashMap<String, Definition>();
        define(events, "tick", TIME);
        define(events, "door_open_state", STATE);
        define(events, "door_toggle", PASSCODE);
        define(events, "turret_set_target", PLAYERS, PASSIVE, HOSTILE, MACHINES);
        define(events, "turret_switch", TURRET_IS_ON, IS_BLACKLIST_FILTER);
        define(events, "lever_toggle", IS_ON);
        define(events, "spinny_light_power", IS_ON);
        define(events, "siren_set_state", IS_ON);
        define(events, "tank_set_mode", MODE);
        define(events, "rbmk_ctrl_set_color", COLOR);
        define(events, "rbmk_ctrl_set_level", LEVEL);
        define(events, "rbmk_crane_move", UP, DOWN, LEFT, RIGHT);
        // An event defined with no fields can still resolve the three fallback fields through
        // Definition.field.
        define(events, "rbmk_crane_load");
        define(events, "ctrl_press", IS_SNEAKING);
        define(events, "redstone_input", FACING, POWER, WEAK, STRONG, IS_POWERED, IS_WEAKLY_POWERED, IS_STRONGLY_POWERED);
        define(events, "initialize");
        define(events, "set_booster_level", LEVEL);
        define(events, "set_booster_active", BOOSTER_ACTIVE);
        define(events, "set_absorber_level", LEVEL);
        define(events, "set_stabilizer_level", LEVEL);
        define(events, "torch_set_state", TORCH_IS_ON);
        define(events, "pwr_ctrl_set_level", LEVEL);
        define(events, "lftr_ctrl_set_level", LEVEL);
        define(events, "pwr_computer_set_master", LEVEL);
        define(events, "pwr_computer_set_level", NAME, LEVEL);
        define(events, "set_pump_buffer", SIZE);
        define(events, "set_pump_pressure", PU);
        define(events, "set_pump_priority", PRIORITY);
        define(events, "zirnox_ctrl_set_level", LEVEL);
        define(events, "setGlobalVar", NAME, VALUE);
        define(events, "setIOMode", MODE);
        define(events, "heater_set", HEAT_PER_TICK);
        define(events, "burner_set", IS_ON);
        define(events, "set_pulser_active", PULSER_ACTIVE, CODE);
        define(events, "set_pulser_detonation", PULSER_CHARGE, CODE);
        return Collections.unmodifiableMap(events);
    }

    /**
     * Throws IllegalStateException when an event name is registered twice. Because this runs
     * during static initialization, a duplicate makes the class fail to initialize.
     */
    private static void define(Map<String, Definition> events, String name, EventKey<?>... fields) {
        if (events.put(name, new Definition(name, List.of(fields))) != null)
            throw new IllegalStateException("Duplicate event: " + name);
    }

    /**
     * The one-argument form delegates with an initial value of 0, and the value is stored as a
     * DataValueFloat.
     */
    private static EventKey<DataValueFloat> number(String name) { return number(name, 0); }
    private static EventKey<DataValueFloat> number(String name, float initial) {
        return new EventKey<>(name, ValueType.NUMBER, new DataValueFloat(initial));
    }
    private static EventKey<DataValueBoolean> bool(String name) { return bool(name, false); }
    private static EventKey<DataValueBoolean> bool(String name, boolean initial) {
        return new EventKey<>(name, ValueType.BOOLEAN, new DataValueBoolean(initial));
    }
    /**
     * Text keys always start as an empty string value.
     */
    private static EventKey<DataValueString> text(String name) {
        return new EventKey<>(name, ValueType.STRING, new DataValueString(""));
    }

    private ControlEvents() { }
}
