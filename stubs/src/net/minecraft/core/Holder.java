// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        void bindValue(T value) { this.value = value; }

        /**
         * Tags are added or removed here one at a time, according to member; the host's Reference
         * instead swaps in its whole tag set in a single call.
         */
        void bindTag(TagKey<T> tag, boolean member) {
            if (member) tags.add(tag); else tags.remove(tag);
        }

        @Override public boolean isBound() { return value != null; }
        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }
        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
