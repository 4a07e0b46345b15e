// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
