// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** All states of one owner: one state per combination of its properties' values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> ordered = new ArrayList<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(c);
            S state = factory.create(owner, values);
            states.put(values, state);
            ordered.add(state);
        }
    }

    public O getOwner() { return owner; }

    public S any() { return ordered.get(0); }

    public List<S> getPossibleStates() { return ordered; }

    public Collection<Property<?>> getProperties() { return properties; }

    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The state holding exactly these values, or null if the combination is not part of this definition. */
    public S getState(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only rejects a repeated name; the game's builder also rejects names outside lowercase
         * letters, digits and underscores, and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties) {
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName());
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
