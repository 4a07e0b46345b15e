// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Strider extends Animal {
    public Strider(EntityType<? extends Strider> type, Level level) {
        super(type, level);
    }
}
