// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /**
     * Only these seven mappings are listed here; the game's array holds every mapping, including
     * those mods register.
     */
    public KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyUse};
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The text background only shows behind chat by default, so the given opacity is used. */
    public float getBackgroundOpacity(float opacity) {
        return opacity;
    }
}
