// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Names an entry by key; resolves it from its registry once that entry exists. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder<R> bind(boolean required) {
        if (holder == null) {
            // When BuiltInRegistries.REGISTRY has no registry for the key, this stub leaves the
            // holder null, so a required bind fails with the unbound-value error, whereas NeoForge
            // throws a separate registry-not-present error first.
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key).orElse(null);
            if (holder == null && required) throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override public T get() { return (T) bind(true).value(); }

    @Override public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override public boolean isBound() { return bind(false) != null && holder.isBound(); }

    @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

    @Override public boolean is(ResourceKey<R> other) { return key.equals(other); }

    @Override public boolean is(TagKey<R> tag) { return bind(false) != null && holder.is(tag); }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }

    @Override public int hashCode() { return key.hashCode(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
