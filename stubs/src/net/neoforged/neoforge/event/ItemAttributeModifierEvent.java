// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

import java.util.ArrayList;
import java.util.List;

/** Posted when an item stack's attribute modifiers are gathered; handlers may add modifiers. */
public class ItemAttributeModifierEvent extends Event {
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    private final ItemStack stack;
    private final List<Entry> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, List<Entry> defaultModifiers) {
        this.stack = stack;
        this.modifiers = new ArrayList<>(defaultModifiers);
    }

    public ItemStack getItemStack() { return stack; }
    public List<Entry> getModifiers() { return modifiers; }

    public void addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        modifiers.add(new Entry(attribute, modifier, slot));
    }
}
