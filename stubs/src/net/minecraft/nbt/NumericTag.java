// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public byte getAsByte() { return getAsNumber().byteValue(); }
    /**
     * intValue truncates toward zero, so a double -1.5 gives -1; the host floors float and double
     * tags to -2.
     */
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    @Override public String toString() { return String.valueOf(getAsNumber()); }
}
