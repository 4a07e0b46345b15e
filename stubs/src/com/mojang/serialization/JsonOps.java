// Stand-in for the host API (not the real one): codec format over Gson trees, for reading data files.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Maps are JSON objects, lists are arrays, scalars are primitives. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() { }

    @Override public JsonElement createInt(int value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createByteList(ByteBuffer bytes) {
        ByteBuffer b = bytes.duplicate();
        JsonArray a = new JsonArray();
        while (b.hasRemaining()) a.add(new JsonPrimitive(b.get()));
        return a;
    }

    @Override public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray a = new JsonArray();
        elements.forEach(a::add);
        return a;
    }

    @Override public JsonElement createMap(Map<String, JsonElement> fields) {
        JsonObject o = new JsonObject();
        fields.forEach(o::add);
        return o;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        // Gson's JsonOps also reads a boolean primitive as the number 1 or 0, while this stub
        // rejects it.
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Gson's JsonOps also reads a number primitive as a boolean (non-zero is true), while this
        // stub rejects it.
        return input instanceof JsonPrimitive p && p.isBoolean() ? DataResult.success(p.getAsBoolean())
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<ByteBuffer> getByteBuffer(JsonElement input) {
        return getStream(input).flatMap(s -> {
            List<JsonElement> all = s.toList();
            ByteBuffer b = ByteBuffer.allocate(all.size());
            for (JsonElement e : all) {
                if (!(e instanceof JsonPrimitive p && p.isNumber())) return DataResult.error(() -> "Not a byte list: " + input);
                b.put(p.getAsByte());
            }
            return DataResult.success(b.flip());
        });
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (!(input instanceof JsonArray a)) return DataResult.error(() -> "Not a list: " + input);
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return DataResult.success(out.stream());
    }

    @Override public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, JsonElement> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!(e.getValue() instanceof JsonNull)) out.put(e.getKey(), e.getValue());
        return DataResult.success(out);
    }
}
