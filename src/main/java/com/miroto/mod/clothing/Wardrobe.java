/*
 * Holds a player's appearance as an immutable record: whether it is customised, skin and underwear
 * colours, a given flag, and one item stack per clothing slot indexed by ClothingSlot ordinal.
 * CODEC serves saved data and STREAM_CODEC the network, and both carry the same five fields in the
 * same order. Edits build a new record, as withSlots does.
 */
package com.miroto.mod.clothing;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The set of clothes a player wears, with skin and underwear colours.
 */
public record Wardrobe(boolean custom, int skin, int underwear, boolean given, List<ItemStack> slots) {
    /**
     * One entry per ClothingSlot constant, so a slot list is indexed by ordinal.
     */
    public static final int SLOTS = ClothingSlot.values().length;
    /** The fixed underwear palette. */
    public static final int[] UNDERWEAR = {0xF2F2F2, 0x1E1E1E, 0x6E6E6E, 0xB4B4B4};
    /** Skin colour of a fresh wardrobe. */
    public static final int DEFAULT_SKIN = 0xE0AC80;

    /** The shape of a fresh player: not custom, no clothes. */
    public static final Wardrobe NONE = new Wardrobe(false, DEFAULT_SKIN, UNDERWEAR[0], false, emptySlots());

    /**
     * Returns a fresh mutable list of SLOTS empty stacks, so a caller may set entries without
     * touching NONE's list.
     */
    public static List<ItemStack> emptySlots() {
        List<ItemStack> l = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) l.add(ItemStack.EMPTY);
        return l;
    }

    /** Is this one of the palette's underwear colours. */
    public static boolean validUnderwear(int color) {
        // Compares exact values, so 0xF2F2F2 passes but the same colour with alpha bits set, such
        // as 0xFFF2F2F2, does not.
        for (int c : UNDERWEAR) if (c == color) return true;
        return false;
    }

    /**
     * given defaults to false when absent, so saved data lacking it still loads; the other fields
     * are required. The optional stack codec keeps empty stacks in place, so ordinals stay
     * aligned.
     */
    public static final Codec<Wardrobe> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("custom").forGetter(Wardrobe::custom),
            Codec.INT.fieldOf("skin").forGetter(Wardrobe::skin),
            Codec.INT.fieldOf("underwear").forGetter(Wardrobe::underwear),
            Codec.BOOL.optionalFieldOf("given", false).forGetter(Wardrobe::given),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("slots").forGetter(Wardrobe::slots)
    ).apply(i, Wardrobe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, Wardrobe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, Wardrobe::custom,
            ByteBufCodecs.INT, Wardrobe::skin,
            ByteBufCodecs.INT, Wardrobe::underwear,
            ByteBufCodecs.BOOL, Wardrobe::given,
            ItemStack.OPTIONAL_LIST_STREAM_CODEC, Wardrobe::slots,
            Wardrobe::new
    );

    /** What is in a slot. */
    public ItemStack get(ClothingSlot slot) {
        // A list shorter than SLOTS, which neither codec prevents, yields EMPTY for the missing
        // slots instead of throwing.
        return slot.ordinal() < slots.size() ? slots.get(slot.ordinal()) : ItemStack.EMPTY;
    }

    /**
     * Keeps the other four fields and stores the list as given, without copying it.
     */
    public Wardrobe withSlots(List<ItemStack> newSlots) {
        return new Wardrobe(custom, skin, underwear, given, newSlots);
    }
}
