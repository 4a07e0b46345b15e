/*
 * A block entity with no data or behaviour of its own, so the weight bench can hold one of the
 * WEIGHT_BENCH_BE type.
 */
package com.miroto.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WeightBenchBlockEntity extends BlockEntity {

    public WeightBenchBlockEntity(BlockPos pos, BlockState state) {
        super(WeightBlocks.WEIGHT_BENCH_BE.get(), pos, state);
    }
}
