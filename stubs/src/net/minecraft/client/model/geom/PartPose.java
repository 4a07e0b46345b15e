// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom;

public final class PartPose {
    public static final PartPose ZERO = new PartPose(0f, 0f, 0f, 0f, 0f, 0f);

    public final float x;
    public final float y;
    public final float z;
    public final float xRot;
    public final float yRot;
    public final float zRot;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0f, 0f, 0f);
    }

    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
