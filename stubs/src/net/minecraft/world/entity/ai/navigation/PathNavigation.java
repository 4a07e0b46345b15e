// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** No path finding here: a move request is not carried out. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(Entity entity, double speed) { return false; }
}
