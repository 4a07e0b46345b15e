// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    private final Holder<ArmorMaterial> material;
    private final EquipmentSlot slot;

    public ArmorItem(Holder<ArmorMaterial> material, EquipmentSlot slot, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.slot = slot;
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public EquipmentSlot getEquipmentSlot() { return slot; }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return slot; }
}
