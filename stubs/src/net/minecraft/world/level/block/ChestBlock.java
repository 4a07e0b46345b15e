// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ChestBlock extends BaseEntityBlock {
    public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);

    /**
     * The game's constructor also takes a block entity type supplier.
     */
    public ChestBlock(Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends ChestBlock> codec() { return CODEC; }

    /** No chest block entity is stood in. */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
