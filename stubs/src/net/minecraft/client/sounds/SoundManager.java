// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Sound does nothing here. */
    public void play(SoundInstance sound) {
    }
}
