package com.miroto.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Tracks the game time at which the bag was last bounced on. */
public class BeanBagBlockEntity extends BlockEntity {

    /**
     * Starts far in the past so a new bag never counts as just bounced.
     */
    private long lastBounce = -1000;

    public BeanBagBlockEntity(BlockPos pos, BlockState state) {
        super(WeightBlocks.BEAN_BAG_BE.get(), pos, state);
    }

    public void bounced(long gameTime) {
        lastBounce = gameTime;
    }

    public long lastBounce() {
        return lastBounce;
    }
}
