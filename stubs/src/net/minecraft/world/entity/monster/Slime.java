// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public int getSize() { return size; }

    /**
     * Stores size only; Minecraft clamps and applies it.
     */
    public void setSize(int size, boolean resetHealth) { this.size = size; }
}
