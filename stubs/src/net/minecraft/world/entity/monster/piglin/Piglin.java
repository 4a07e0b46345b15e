// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin {
    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }
}
