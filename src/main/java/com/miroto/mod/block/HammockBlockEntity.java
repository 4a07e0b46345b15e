package com.miroto.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a hammock's centre part; holds no data.
 */
public class HammockBlockEntity extends BlockEntity {

    /**
     * Uses the registered HAMMOCK_BE type. Only centre parts create one.
     */
    public HammockBlockEntity(BlockPos pos, BlockState state) {
        super(WeightBlocks.HAMMOCK_BE.get(), pos, state);
    }
}
