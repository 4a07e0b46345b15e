// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();
}
