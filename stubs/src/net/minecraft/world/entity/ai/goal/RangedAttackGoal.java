// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final RangedAttackMob mob;
    private final double speedModifier;
    private final int attackInterval;
    private final float attackRadius;

    /**
     * Only stores its arguments here; this goal never moves the mob or fires.
     */
    public RangedAttackGoal(RangedAttackMob mob, double speedModifier, int attackInterval, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadius = attackRadius;
    }
}
