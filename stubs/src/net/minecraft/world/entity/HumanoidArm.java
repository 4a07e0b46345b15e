// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
