// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Fluid held in a block: its amount (0 = none, 8 = full) and whether it is a source. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(0, false);

    private final int amount;
    private final boolean source;

    public FluidState(int amount, boolean source) {
        this.amount = amount;
        this.source = source;
    }

    public boolean isEmpty() { return amount == 0; }
    public boolean isSource() { return source; }
    public int getAmount() { return amount; }
    public float getOwnHeight() { return amount / 9.0f; }
    /**
     * Ignores level and pos, so this always gives the own height; the game gives 1.0 when the same
     * fluid lies above.
     */
    public float getHeight(BlockGetter level, BlockPos pos) { return getOwnHeight(); }
}
