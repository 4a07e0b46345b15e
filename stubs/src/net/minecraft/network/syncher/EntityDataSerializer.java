// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
