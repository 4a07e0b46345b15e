// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry kept in maps: entries by id and by value, plus tag contents. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: lookups of a missing id give the entry under defaultId. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration is never closed in this stub, since nothing here freezes a registry; the host's
     * MappedRegistry throws IllegalStateException on register once it has been frozen.
     */
    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location()))
            throw new IllegalStateException("Duplicate registration " + entryKey.location() + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Sets the content of a tag (what a tag file would list). */
    public void bindTag(TagKey<T> tag, Collection<Holder<T>> members) {
        List<Holder<T>> old = tags.remove(tag);
        if (old != null) for (Holder<T> h : old) if (h instanceof Holder.Reference<T> r) r.bindTag(tag, false);
        List<Holder<T>> list = new ArrayList<>(members);
        tags.put(tag, list);
        for (Holder<T> h : list) if (h instanceof Holder.Reference<T> r) r.bindTag(tag, true);
    }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override public T get(ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byId.keySet()); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> list = tags.get(tag);
        return list == null ? List.of() : List.copyOf(list);
    }

    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
