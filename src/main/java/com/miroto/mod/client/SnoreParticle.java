/*
 * A client-only particle that rises from a start speed of 0.02 per tick with a sine sway sideways,
 * grows every tick and fades over the last 30% of its 45-tick life. The nested provider builds it,
 * taking a size multiplier from the x speed argument, and picks its sprite from the set.
 */
package com.miroto.mod.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * "ZZZ": a small Z drifting up, swaying sideways, growing and fading out.
 * The provider reads the size multiplier from the x speed argument.
 */
@OnlyIn(Dist.CLIENT)
public class SnoreParticle extends TextureSheetParticle {

    /**
     * Random phase from 0 to 2π, so particles spawned together sway out of step.
     */
    private final float sway;

    protected SnoreParticle(ClientLevel level, double x, double y, double z, float size) {
        super(level, x, y, z);
        this.lifetime = 45;
        this.gravity = 0f;
        this.hasPhysics = false;
        // Base size 0.12 scaled by the provider's multiplier; a multiplier of 2 gives 0.24.
        this.quadSize = 0.12f * size;
        this.sway = (float) (random.nextDouble() * Math.PI * 2);
        this.xd = 0;
        this.yd = 0.02;
        this.zd = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // life runs from 0 toward 1 over 45 ticks. xd is set after super.tick() has moved the
        // particle, so each sway value takes effect on the next tick; one sway period is 2π/0.15 ≈
        // 42 ticks.
        float life = age / (float) lifetime;
        // gentle horizontal sway + rise, fade out over the last 30%
        this.xd = Math.sin(sway + age * 0.15) * 0.008;
        // Grows 1.2% per tick, about 1.71 times over the whole lifetime.
        this.quadSize *= 1.012f;
        // Example: at age 40, life ≈ 0.89 and alpha ≈ 0.37.
        this.alpha = life < 0.7f ? 1f : 1f - (life - 0.7f) / 0.3f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            // An x speed below 1 is raised to 1, so the particle is never smaller than base size.
            SnoreParticle p = new SnoreParticle(level, x, y, z, (float) Math.max(1, dx));
            p.pickSprite(sprites);
            return p;
        }
    }
}
