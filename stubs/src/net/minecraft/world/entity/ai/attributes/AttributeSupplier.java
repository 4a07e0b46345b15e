// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return baseValues.containsKey(attribute); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        return hasAttribute(attribute) ? new AttributeInstance(attribute, baseValues.get(attribute)) : null;
    }

    public Map<Holder<Attribute>, Double> baseValues() { return baseValues; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            // Adding the same attribute twice keeps the last value here; the game's builder
            // collects into an ImmutableMap builder, whose build throws on a duplicate key.
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
