// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Posted when a player attacks; decides whether the hit is critical and its damage multiplier. */
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean vanillaCritical;
    private float damageMultiplier;
    private boolean criticalHit;

    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageMultiplier = damageMultiplier;
        this.vanillaCritical = vanillaCritical;
        this.criticalHit = vanillaCritical;
    }

    public Entity getTarget() { return target; }
    public boolean isVanillaCritical() { return vanillaCritical; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }
    public boolean isCriticalHit() { return criticalHit; }
    public void setCriticalHit(boolean criticalHit) { this.criticalHit = criticalHit; }
}
