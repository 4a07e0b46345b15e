// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.stream.Stream;

/** The format a Codec writes to and reads from (NbtOps for tags). Maps are keyed by field name. */
public interface DynamicOps<T> {
    T createInt(int value);

    T createBoolean(boolean value);

    T createString(String value);

    T createByteList(ByteBuffer bytes);

    T createList(Stream<T> elements);

    T createMap(Map<String, T> fields);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<ByteBuffer> getByteBuffer(T input);

    DataResult<Stream<T>> getStream(T input);

    /**
     * In this stub, map keys are Strings and maps come back as a plain Map. DynamicOps in
     * DataFixerUpper keys maps by T values and reads them through MapLike.
     */
    DataResult<Map<String, T>> getMap(T input);
}
