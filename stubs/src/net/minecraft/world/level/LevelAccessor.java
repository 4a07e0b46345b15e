// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean moving);

    boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft);

    boolean addFreshEntity(Entity entity);

    long getGameTime();

    RandomSource getRandom();
}
