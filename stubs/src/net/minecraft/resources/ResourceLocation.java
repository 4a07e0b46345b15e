// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.resources;

import java.util.function.UnaryOperator;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // No character check here: the host throws ResourceLocationException for an invalid
        // namespace or path.
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }

    public static ResourceLocation tryParse(String id) {
        // Returns null only for a null id here; the host also returns null for an id that fails
        // validation.
        return id == null ? null : parse(id);
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public ResourceLocation withPath(String newPath) { return new ResourceLocation(namespace, newPath); }
    public ResourceLocation withPath(UnaryOperator<String> op) { return new ResourceLocation(namespace, op.apply(path)); }
    public ResourceLocation withPrefix(String prefix) { return new ResourceLocation(namespace, prefix + path); }
    public ResourceLocation withSuffix(String suffix) { return new ResourceLocation(namespace, path + suffix); }

    public String toLanguageKey(String type) { return type + "." + namespace + "." + path.replace('/', '.'); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
