// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
