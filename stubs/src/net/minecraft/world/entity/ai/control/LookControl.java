// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean hasWanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    /**
     * The rotation limits are ignored here; the game's control keeps them to cap each turn.
     */
    public void setLookAt(Entity entity, float deltaYaw, float deltaPitch) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.hasWanted = true;
    }

    public boolean isLookingAtTarget() { return hasWanted; }

    public double getWantedX() { return wantedX; }

    public double getWantedY() { return wantedY; }

    public double getWantedZ() { return wantedZ; }
}
