// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** Keys are interned, as the host does: one instance per registry and location, so == compares them. */
    private static final java.util.Map<String, ResourceKey<?>> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registryName, ResourceLocation location) {
        // Interned keys are held strongly here and never dropped, whereas the host's intern map
        // keeps its values weakly.
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " " + location, k -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(ROOT, location);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.location());
    }

    @SuppressWarnings("unchecked")
    public <E> java.util.Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? java.util.Optional.of((ResourceKey<E>) this) : java.util.Optional.empty();
    }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location);
    }
    @Override public int hashCode() { return 31 * registryName.hashCode() + location.hashCode(); }
}
