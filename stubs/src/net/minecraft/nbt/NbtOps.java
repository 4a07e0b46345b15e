// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.nbt;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Codec format over tags: maps are compound tags, lists are list tags. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() { }

    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override public Tag createByteList(ByteBuffer bytes) {
        ByteBuffer b = bytes.duplicate();
        byte[] a = new byte[b.remaining()];
        b.get(a);
        return new ByteArrayTag(a);
    }

    /**
     * Always yields a ListTag, so mixed element types throw from ListTag.add; the host turns byte,
     * int and long lists into array tags and wraps mixed elements rather than failing.
     */
    @Override public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    @Override public Tag createMap(Map<String, Tag> fields) {
        CompoundTag tag = new CompoundTag();
        fields.forEach(tag::put);
        return tag;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        return input instanceof ByteArrayTag t ? DataResult.success(ByteBuffer.wrap(t.getAsByteArray().clone()))
                : DataResult.error(() -> "Not a byte array: " + input);
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only a ListTag streams here; the host also streams array tags.
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) map.put(k, c.get(k));
        return DataResult.success(map);
    }
}
