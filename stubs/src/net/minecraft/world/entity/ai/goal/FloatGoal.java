// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/**
 * Does nothing here, unlike the game's goal, which makes the mob swim upward.
 */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }
}
