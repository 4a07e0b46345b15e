package com.miroto.mod.clothing;

/**
 * The five wardrobe slots. The ordinal is the slot's index in the wardrobe.
 */
public enum ClothingSlot {
    /**
     * Reordering changes every stored wardrobe slot index.
     */
    PANTS("Pants"),
    SHOES("Shoes"),
    SHIRT("Shirt"),
    BELT("Belt"),
    JACKET("Jacket");

    public final String label;

    ClothingSlot(String label) {
        this.label = label;
    }
}
