/*
 * Defines a horizontal-facing block with a low, full-width platform shape. The block creates a
 * ScaleBlockEntity and attaches its static tick through getTicker. It reports the entity's
 * signal() to comparators. Placement turns the dial towards the player. The block holds no weight
 * logic itself: the block entity reads what stands on the platform and works out the signal.
 */
package com.miroto.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A bathroom scale: weighs whoever stands on it, with a dial and a comparator output. */
public class ScaleBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<ScaleBlock> CODEC = simpleCodec(ScaleBlock::new);

    public ScaleBlock(BlockBehaviour.Properties props) {
        super(props);
        // North is only the registered default; getStateForPlacement always overwrites FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    /** Low platform with the dial on top: whoever stands on it is inside the area its block entity weighs. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 5, 16);

    /**
     * Block.box works in pixels, so this is the whole 1×1 footprint and 5/16 of a block tall. The
     * same shape serves as both outline and collision.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return SHAPE; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The dial faces the placing player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ScaleBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns the ticker on both sides, since level is not checked. The double cast fits the
        // typed method reference to the generic signature, and it holds only because the type
        // matched SCALE_BE.
        return type == WeightBlocks.SCALE_BE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<ScaleBlockEntity>) ScaleBlockEntity::tick : null;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators next to any scale read getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Reads 0 whenever the block entity is missing or of another type.
        return level.getBlockEntity(pos) instanceof ScaleBlockEntity be ? be.signal() : 0;
    }
}
