// Stand-in for Minecraft: net.minecraft.world.level.block.state.StateHolder, written from the addon's callers.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * One combination of property values of an owner (a block or a fluid). The state definition makes
 * every combination once and links them, so setValue returns the shared state object.
 */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null)
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null)
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        return setValueInternal(property, value, current);
    }

    /** The next value of the property, wrapping around. */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        int at = possible.indexOf(getValue(property));
        return setValue(property, possible.get((at + 1) % possible.size()));
    }

    @SuppressWarnings("unchecked")
    private <T extends Comparable<T>, V extends T> S setValueInternal(Property<T> property, V value, Comparable<?> current) {
        if (current.equals(value))
            return (S) this;
        S state = neighbours.get(property).get(value);
        if (state == null)
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return state;
    }

    /** Called by the state definition once all states exist. */
    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        // Minecraft throws IllegalStateException if a state's neighbours are populated a second
        // time; this stub has no such check, so a second call just builds the table again and
        // replaces the first one.
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Property<?> property : values.keySet()) {
            Map<Comparable<?>, S> byValue = new HashMap<>();
            for (Comparable<?> value : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
                key.put(property, value);
                byValue.put(value, all.get(key));
            }
            table.put(property, byValue);
        }
        this.neighbours = table;
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream()
            .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
            .collect(Collectors.joining(","));
        return owner + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable value) {
        return property.getName(value);
    }
}
