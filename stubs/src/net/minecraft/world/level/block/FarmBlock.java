// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class FarmBlock extends Block {
    public FarmBlock(Properties properties) { super(properties); }

    /** Replaces the farmland at pos with dirt. */
    public static void turnToDirt(@Nullable Entity entity, BlockState state, Level level, BlockPos pos) {
        // Unlike the game, entities standing here are not pushed up.
        level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
    }
}
