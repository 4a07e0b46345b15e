// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_CAULDRON;

    public LayeredCauldronBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    /** One level less; the last level leaves an empty cauldron. */
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int fill = state.getValue(LEVEL) - 1;
        // Unlike the game, no block-change game event is sent after this update.
        level.setBlockAndUpdate(pos, fill == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, fill));
    }
}
