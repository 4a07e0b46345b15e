// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private boolean detached;
    private float yRot;
    private float xRot;
    private float roll;

    public Vec3 getPosition() {
        return position;
    }

    /**
     * Public here; in the game, position and detached are set inside the camera's own setup each
     * frame.
     */
    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    /** The view angles, as the frame sets them from the camera-angles event. */
    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }
}
