// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static Thread renderThread;

    /** Marks the calling thread as the render thread (the client's main thread). */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /** No GL context here: binding does nothing. */
    public static void bindTexture(int id) {
    }
}
