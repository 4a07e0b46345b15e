// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.resources;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/** A format that also carries the registries the data may refer to. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookup;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate, lookup);
    }

    public HolderLookup.Provider lookupProvider() { return lookup; }

    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createByteList(ByteBuffer bytes) { return delegate.createByteList(bytes); }
    @Override public T createList(Stream<T> elements) { return delegate.createList(elements); }
    @Override public T createMap(Map<String, T> fields) { return delegate.createMap(fields); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<ByteBuffer> getByteBuffer(T input) { return delegate.getByteBuffer(input); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
