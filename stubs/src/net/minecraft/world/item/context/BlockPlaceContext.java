// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Uses the context-free replaceability check, whereas the game passes this placement
        // context to the block state, so the held item can count.
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced();
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }
}
