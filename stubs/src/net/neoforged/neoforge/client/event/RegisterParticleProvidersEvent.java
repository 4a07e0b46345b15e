// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

/** Keeps each registered provider factory (built from the type's sprite set) by its particle type. */
public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> spriteSets = new HashMap<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                              Function<SpriteSet, ParticleProvider<T>> registration) {
        spriteSets.put(type, registration);
    }

    public Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> getSpriteSets() {
        return spriteSets;
    }
}
