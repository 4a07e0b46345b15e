// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }

    /** Posted after damage was applied; newDamage is what was dealt. */
    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float newDamage) {
            super(entity, source);
            this.newDamage = newDamage;
        }

        public float getNewDamage() { return newDamage; }
    }
}
