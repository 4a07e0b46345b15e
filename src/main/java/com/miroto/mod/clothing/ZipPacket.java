/*
 * Toggles, on the server, the zipped state of the jacket in the player's jacket slot, in answer to
 * an empty client request. handle picks the source: the live menu slot when a WardrobeMenu is
 * open, otherwise a copy taken from the stored Wardrobe and written back with Clothing.set. toggle
 * flips the wear component, and feedback plays a click and, when zipping, reports how high the zip
 * reaches for the player's weight level.
 */
package com.miroto.mod.clothing;

import com.miroto.mod.capability.WeightCapability;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Toggles the zip on the worn jacket. With the wardrobe menu open the jacket
 * in its slot is edited; otherwise the stored wardrobe is.
 */
public record ZipPacket() implements CustomPacketPayload {
    public static final Type<ZipPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "zip"));
    public static final StreamCodec<ByteBuf, ZipPacket> STREAM_CODEC = StreamCodec.unit(new ZipPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ServerPlayer sp) {
        // The same index is used for the menu's slot list and for the wardrobe list.
        int index = ClothingSlot.JACKET.ordinal();
        boolean zip;
        if (sp.containerMenu instanceof WardrobeMenu menu) {
            Slot slot = menu.slots.get(index);
            ItemStack jacket = slot.getItem();
            // A jacket that does not zip ends the handler with no sound and no message.
            if (!ClothingWear.zips(jacket)) return;
            zip = toggle(jacket);
            // The menu stack was edited in place, so setChanged marks the slot as modified.
            slot.setChanged();
        } else {
            Wardrobe w = Clothing.get(sp);
            // Copied before editing so the stored record and its list stay untouched until a new
            // wardrobe with a new list replaces them.
            ItemStack jacket = w.get(ClothingSlot.JACKET).copy();
            if (!ClothingWear.zips(jacket)) return;
            zip = toggle(jacket);
            List<ItemStack> slots = new ArrayList<>(w.slots());
            slots.set(index, jacket);
            Clothing.set(sp, w.withSlots(slots));
        }
        feedback(sp, zip);
    }

    /** Flips it, and says which way. */
    private static boolean toggle(ItemStack jacket) {
        ClothingWear wear = ClothingWear.of(jacket);
        jacket.set(Clothing.WEAR.get(), wear.withZipped(!wear.zipped()));
        // Returns the new state, the inverse of the value read before setting it.
        return !wear.zipped();
    }

    /** Zipping reports how far it can go; unzipping only plays the sound. */
    private static void feedback(ServerPlayer sp, boolean zip) {
        sp.level().playSound(null, sp.blockPosition(),
                SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS,
                1.0f, zip ? 1.8f : 1.4f); // same click either way, zipping higher
        if (!zip) return;
        int weight = WeightCapability.getWeightLevel(sp);
        // A result of 0 means fully zipped, 8 or more means barely past the hem, and any value in
        // between stops at the belly.
        int top = ClothingWear.zipTop(weight);
        sp.displayClientMessage(Component.literal(
                top == 0 ? "Zipped all the way up."
                        : top >= 8 ? "The zip gives up barely past your hem."
                        : "The zip stops at your belly. It won't go any higher."), true);
    }
}
