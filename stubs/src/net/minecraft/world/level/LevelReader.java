// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    int getMinBuildHeight();

    int getMaxBuildHeight();
}
