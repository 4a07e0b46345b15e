package com.miroto.mod.gym;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * Hand-off points for the client-only gym screens. They default to no-ops
 * until the client side replaces them.
 */
public final class GymHooks {
    /**
     * Static holder only. Until client code replaces the fields below, calls fall through to the
     * no-op defaults.
     */
    private GymHooks() {}

    /** Starts the jump-rope mini-game. */
    public static Runnable startRope = () -> {};

    /** Starts the yoga routine at the given position. */
    public static Consumer<BlockPos> startYoga = pos -> {};

    /** Opens the dance screen for the given position. */
    public static Consumer<BlockPos> openDance = pos -> {};
}
