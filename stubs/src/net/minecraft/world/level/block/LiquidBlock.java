// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A block made of still source fluid. */
public class LiquidBlock extends Block {
    private static final FluidState SOURCE = new FluidState(8, true);

    public LiquidBlock(Properties properties) { super(properties); }

    /**
     * The game picks this by the state's level.
     */
    @Override
    protected FluidState getFluidState(BlockState state) { return SOURCE; }
}
