/*
 * Widens where the stretchy enchantment may go: for any item whose slot is chest, legs or feet,
 * both the supported and primary checks are forced to true. Other enchantments and items fall
 * through to vanilla rules.
 */
package com.miroto.mod.mixin;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stretchy counts ANY chest-, leg- or feet-slot armour as both a supported and
 * a primary item, so every such piece can take the enchantment.
 */
@Mixin(Enchantment.class)
public abstract class StretchyAnyArmourMixin {

    /**
     * Recognises the enchantment by the translation key of its description rather than by registry
     * id, so a changed key stops the override.
     */
    private boolean miroto$isStretchy() {
        return ((Enchantment) (Object) this).description().getContents() instanceof TranslatableContents t
                && t.getKey().equals("enchantment.miroto.stretchy");
    }

    private static boolean miroto$bodyArmour(ItemStack stack) {
        // The stack-aware slot lookup is tried first; the Equipable interface is only a fallback
        // when that returns null.
        EquipmentSlot slot = stack.getItem().getEquipmentSlot(stack);
        if (slot == null && stack.getItem() instanceof Equipable e) slot = e.getEquipmentSlot();
        // Head-slot items and anything with no slot stay under the vanilla rules.
        return slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    /**
     * Only ever sets true, so the override can widen but never narrow the vanilla supported-item
     * check.
     */
    @Inject(method = "isSupportedItem", at = @At("HEAD"), cancellable = true)
    private void miroto$anySupported(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (miroto$isStretchy() && miroto$bodyArmour(stack)) cir.setReturnValue(true);
    }

    /**
     * Same rule as the supported check, applied to primary items.
     */
    @Inject(method = "isPrimaryItem", at = @At("HEAD"), cancellable = true)
    private void miroto$anyPrimary(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (miroto$isStretchy() && miroto$bodyArmour(stack)) cir.setReturnValue(true);
    }
}
