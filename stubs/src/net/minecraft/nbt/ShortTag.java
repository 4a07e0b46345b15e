// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Always allocates; the host caches a range of small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_SHORT; }
}
