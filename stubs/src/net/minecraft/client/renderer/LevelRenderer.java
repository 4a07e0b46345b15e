// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    /** No light engine here, so every spot packs to dark (0 block light, 0 sky light). */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return 0;
    }
}
