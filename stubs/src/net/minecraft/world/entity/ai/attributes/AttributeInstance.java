// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();

    /**
     * No dirty callback is taken here, so changes reach no map for syncing, unlike the game's
     * instance.
     */
    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public Collection<AttributeModifier> getModifiers() { return Collections.unmodifiableCollection(modifiers.values()); }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        permanent.remove(modifier.id());
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.id()); }

    public void removeModifiers() {
        modifiers.clear();
        permanent.clear();
    }

    public Collection<AttributeModifier> getPermanentModifiers() {
        return modifiers.values().stream().filter(m -> permanent.contains(m.id())).toList();
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double result = value;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(result);
    }
}
