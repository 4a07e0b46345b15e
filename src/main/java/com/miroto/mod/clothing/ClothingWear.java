package com.miroto.mod.clothing;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The wear-and-tear record on a worn clothing item: a popped button, a split seam, the belt
 * notch, how sweaty it is (0-100), whether it is zipped, elastic, its let-out size and whether
 * the belly has burst out of it.
 */
public record ClothingWear(boolean popped, boolean split, int notch, int sweat, boolean zipped,
        boolean elastic, int size, boolean burst) {

    // size: 0 = Regular, 1..4 = XL → 4XL; each tier holds 5 more weight
    public static final int MAX_SIZE = 4;
    /**
     * Indexed by size, so it must hold MAX_SIZE + 1 names, Regular first.
     */
    private static final String[] SIZE_NAMES = {"Regular", "XL", "2XL", "3XL", "4XL"};

    /**
     * Holds exactly the CODEC defaults, so a stack with no wear component and one saved with every
     * default read the same.
     */
    public static final ClothingWear NONE = new ClothingWear(false, false, 0, 0, false, false, 0, false);
    public static final int MAX_NOTCH = 5;     // belt notches
    public static final int MAX_SWEAT = 100;
    public static final int PITS = 30;         // damp
    public static final int SOAKED = 70;       // fully soaked

    /**
     * Every field is optional and defaults to the NONE value, so stored data missing size or burst
     * loads as Regular and unburst.
     */
    public static final Codec<ClothingWear> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("popped", false).forGetter(ClothingWear::popped),
            Codec.BOOL.optionalFieldOf("split", false).forGetter(ClothingWear::split),
            Codec.INT.optionalFieldOf("notch", 0).forGetter(ClothingWear::notch),
            Codec.INT.optionalFieldOf("sweat", 0).forGetter(ClothingWear::sweat),
            Codec.BOOL.optionalFieldOf("zipped", false).forGetter(ClothingWear::zipped),
            Codec.BOOL.optionalFieldOf("elastic", false).forGetter(ClothingWear::elastic),
            Codec.INT.optionalFieldOf("size", 0).forGetter(ClothingWear::size),
            Codec.BOOL.optionalFieldOf("burst", false).forGetter(ClothingWear::burst)
    ).apply(i, (p, s, n, sw, z, el, sz, b) -> new ClothingWear(p, s, n, sw, z, el, sz, b)));

    /**
     * The writer and reader must list fields in the same order; the three ints go out as VarInts.
     */
    public static final StreamCodec<ByteBuf, ClothingWear> STREAM_CODEC = StreamCodec.of(
            (buf, w) -> { buf.writeBoolean(w.popped); buf.writeBoolean(w.split);
                ByteBufCodecs.VAR_INT.encode(buf, w.notch); ByteBufCodecs.VAR_INT.encode(buf, w.sweat);
                buf.writeBoolean(w.zipped); buf.writeBoolean(w.elastic);
                ByteBufCodecs.VAR_INT.encode(buf, w.size); buf.writeBoolean(w.burst); },
            buf -> new ClothingWear(buf.readBoolean(), buf.readBoolean(), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), buf.readBoolean(), buf.readBoolean(),
                    ByteBufCodecs.VAR_INT.decode(buf), buf.readBoolean()));

    /** Regular size, not burst. */
    public ClothingWear(boolean popped, boolean split, int notch, int sweat, boolean zipped, boolean elastic) {
        // Six-field form; size starts at 0 (Regular) and burst at false.
        this(popped, split, notch, sweat, zipped, elastic, 0, false);
    }

    /** Non-swimwear shirts, pants and jackets take sizes. */
    public static boolean sized(ItemStack stack) {
        // Empty stacks and non-clothing items fail the instanceof test and count as unsized.
        return stack.getItem() instanceof ClothingItem c
                && !c.swimwear()
                && (c.slot() == ClothingSlot.SHIRT || c.slot() == ClothingSlot.PANTS
                    || c.slot() == ClothingSlot.JACKET);
    }

    /** Highest weight this size + fabric still holds without bursting. */
    public int fitsUpTo() { return 20 + 5 * size + (elastic ? 3 : 0); }

    /**
     * Inclusive bound from fitsUpTo: Regular plain fits weight 20 but not 21, and 2XL elastic fits
     * up to 20 + 10 + 3 = 33.
     */
    public boolean fits(int weightLevel) { return weightLevel <= fitsUpTo(); }

    /**
     * Clamps the stored size to 0..MAX_SIZE so an out-of-range value still names a tier instead of
     * overrunning the array.
     */
    public String sizeName() { return SIZE_NAMES[Math.max(0, Math.min(MAX_SIZE, size))]; }

    /** One size up (capped at MAX_SIZE); clears the burst. */
    public ClothingWear letOut() {
        // At MAX_SIZE the size stays put and only the burst flag is cleared.
        return new ClothingWear(popped, split, notch, sweat, zipped, elastic,
                Math.min(MAX_SIZE, size + 1), false);
    }

    /**
     * Never returns null; a stack without the component reads as NONE.
     */
    public static ClothingWear of(ItemStack stack) {
        ClothingWear w = stack.get(Clothing.WEAR.get());
        return w == null ? NONE : w;
    }

    /** 1 at weight 0-2, then +1 every 3 weight points. */
    public static int notchFor(int weightLevel) {
        // Weight 12 needs notch 5 and weight 15 needs 6, which is past MAX_NOTCH, so belts snap
        // from weight 15.
        return 1 + weightLevel / 3;
    }

    /** 0 = dry, 1 = damp, 2 = soaked. */
    public int sweatStage() {
        // Both thresholds are inclusive: sweat 29 is dry, 30 damp, 70 soaked.
        return sweat >= SOAKED ? 2 : sweat >= PITS ? 1 : 0;
    }

    /**
     * Each with* returns a new record that differs in one field; it takes effect only once written
     * back onto a stack.
     */
    public ClothingWear withPopped() { return new ClothingWear(true, split, notch, sweat, zipped, elastic, size, burst); }
    public ClothingWear withSplit() { return new ClothingWear(popped, true, notch, sweat, zipped, elastic, size, burst); }
    public ClothingWear withNotch(int n) { return new ClothingWear(popped, split, n, sweat, zipped, elastic, size, burst); }
    public ClothingWear withSweat(int s) { return new ClothingWear(popped, split, notch, s, zipped, elastic, size, burst); }
    public ClothingWear withElastic() { return new ClothingWear(popped, split, notch, sweat, zipped, true, size, burst); }
    public ClothingWear withZipped(boolean z) { return new ClothingWear(popped, split, notch, sweat, z, elastic, size, burst); }
    /** Mending always closes the split; the popped button is only fixed when buttonBack is set. */
    public ClothingWear mended(boolean buttonBack) {
        // Keeps notch, sweat, size, elastic and burst as they were.
        return new ClothingWear(popped && !buttonBack, false, notch, sweat, zipped, elastic, size, burst);
    }
    public ClothingWear withBurst() { return new ClothingWear(popped, split, notch, sweat, zipped, elastic, size, true); }

    /** Jackets have a zip. */
    public static boolean zips(ItemStack stack) {
        return stack.getItem() instanceof ClothingItem c && c.style().equals("jacket");
    }

    /** How far up the zip still closes at this weight, clamped to 0-11. */
    public static int zipTop(int weightLevel) {
        // Weights 4-5 give 0, weight 10 gives 3, and weight 26 or more reaches the cap of 11;
        // lighter weights clamp to 0.
        return Math.max(0, Math.min(11, (weightLevel - 4) / 2));
    }

    /** Jeans = any non-swimwear PANTS that aren't a skirt. */
    public static boolean isJeans(ItemStack stack) {
        return stack.getItem() instanceof ClothingItem c
                && c.slot() == ClothingSlot.PANTS
                && !c.style().equals("skirt")
                && !c.swimwear();
    }

    /** A proper shirt = SHIRT slot, not a dress, not swimwear. */
    public static boolean isTop(ItemStack stack) {
        return stack.getItem() instanceof ClothingItem c
                && c.slot() == ClothingSlot.SHIRT
                && !c.style().equals("dress")
                && !c.swimwear();
    }

    /** Too-short tops the belly rides up over: shirts and tank tops. */
    public static boolean ridesUp(ItemStack stack) {
        // Matches on style alone, so swimwear with these styles also counts.
        return stack.getItem() instanceof ClothingItem c
                && (c.style().equals("shirt") || c.style().equals("tank_top"));
    }
}
