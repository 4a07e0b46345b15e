// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** No GL context here, so nothing is queried. */
    public static int _getTexLevelParameter(int target, int level, int pname) {
        // Always 0, whereas the real method returns the value OpenGL reports for the texture.
        return 0;
    }
}
