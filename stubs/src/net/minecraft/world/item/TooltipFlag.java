// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    /**
     * Always false here; the game's flags can be marked creative.
     */
    default boolean isCreative() { return false; }
}
