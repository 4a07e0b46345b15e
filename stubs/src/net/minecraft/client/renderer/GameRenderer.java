// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Holds the main camera that each frame places and turns. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}
