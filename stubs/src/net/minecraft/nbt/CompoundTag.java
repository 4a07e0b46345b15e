// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * A LinkedHashMap keeps keys in insertion order for getAllKeys, toString and copy; the host's
     * compound uses a HashMap, so its key order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() { }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public void remove(String key) { tags.remove(key); }

    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void putByteArray(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsNumber().shortValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = numeric(key); return n == null ? 0L : n.getAsLong(); }
    public float getFloat(String key) { NumericTag n = numeric(key); return n == null ? 0f : n.getAsFloat(); }
    public double getDouble(String key) { NumericTag n = numeric(key); return n == null ? 0d : n.getAsDouble(); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java map text such as {a=1}, not the host's SNBT.
     */
    @Override public String toString() { return tags.toString(); }
}
