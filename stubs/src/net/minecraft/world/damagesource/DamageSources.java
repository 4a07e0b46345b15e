// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * These types are made here and not looked up in the damage type registry, as Minecraft's
     * DamageSources does.
     */
    private static final DamageType GENERIC = new DamageType("generic", 0.0F);
    private static final DamageType FALL = new DamageType("fall", 0.0F);
    private static final DamageType FLY_INTO_WALL = new DamageType("flyIntoWall", 0.0F);
    private static final DamageType PLAYER_ATTACK = new DamageType("player", 0.1F);
    private static final DamageType MOB_ATTACK = new DamageType("mob", 0.1F);

    public DamageSource generic() { return new DamageSource(GENERIC); }

    public DamageSource fall() { return new DamageSource(FALL); }

    public DamageSource flyIntoWall() { return new DamageSource(FLY_INTO_WALL); }

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }

    public DamageSource source(DamageType type, Entity direct, Entity causing) { return new DamageSource(type, direct, causing); }
}
