// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) { return DataResult.success(ops.createBoolean(input)); }
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) { return DataResult.success(ops.createInt(input)); }
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
    };

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) { return DataResult.success(ops.createString(input)); }
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };

    Codec<ByteBuffer> BYTE_BUFFER = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ByteBuffer input) { return DataResult.success(ops.createByteList(input)); }
        @Override public <T> DataResult<ByteBuffer> parse(DynamicOps<T> ops, T input) { return ops.getByteBuffer(input); }
    };

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return self.encodeStart(ops, from.apply(input)); }
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).map(to); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    // Encoding stops at the first element that fails and returns only that
                    // element's message, unlike DataFixerUpper, which goes on through the rest of
                    // the list.
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().orElse(""));
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) s::iterator) {
                        DataResult<A> r = self.parse(ops, t);
                        // Reading stops at the first element that fails and keeps no partial list,
                        // unlike DataFixerUpper, which reads the rest and keeps the elements that
                        // did parse as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.errorMessage().orElse(""));
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** The value under one key of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                return t == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet()) : self.parse(ops, t);
            }
            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** The value under one key of a map, empty when the key is absent. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                return t == null ? DataResult.success(Optional.empty()) : self.parse(ops, t).map(Optional::of);
            }
            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(out);
                return self.encodeStart(ops, value.get()).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** The value under one key of a map, the default when absent; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
