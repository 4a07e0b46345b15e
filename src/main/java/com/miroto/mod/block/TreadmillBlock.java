/*
 * Defines a two-block treadmill. The halves share FACING and RUNNING and differ only in HEAD.
 * getStateForPlacement refuses placement unless the block behind the clicked position can be
 * replaced. On the server, setPlacedBy then writes the tail there as a copy of the head's state
 * with HEAD false. From then on, updateShape removes either half as soon as its partner stops
 * being the matching other half. Only the head gets a TreadmillBlockEntity, so only the head is
 * ticked. The low deck shape keeps the runner standing just above the belt.
 */
package com.miroto.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Treadmill, two blocks long: the head (placed where the player clicks, holding the belt's block
 * entity) and the tail behind it, at pos.relative(FACING.getOpposite()). Both carry RUNNING.
 */
public class TreadmillBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<TreadmillBlock> CODEC = simpleCodec(TreadmillBlock::new);
    /**
     * The constructor defaults this to false; the tail copies whatever value the head had when it
     * was placed.
     */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");
    /** True on the head part, false on the tail. */
    public static final BooleanProperty HEAD = BooleanProperty.create("head");

    public TreadmillBlock(BlockBehaviour.Properties props) {
        super(props);
        // HEAD defaults to true, so the placed block is the head, and setPlacedBy derives the tail
        // from it.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(RUNNING, false)
                .setValue(HEAD, true));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    /** Low deck: the runner stands on the belt, inside the area its block entity watches. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 3.6, 16);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return SHAPE; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RUNNING, HEAD);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Unlike the other blocks here, FACING keeps the player's look direction: a player looking
        // north at P gets a north-facing head at P and the tail at P's south side, between the
        // player and the head.
        Direction facing = ctx.getHorizontalDirection();
        // The tail needs a replaceable block behind the head; returning null cancels placement.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos().relative(facing.getOpposite())).canBeReplaced(ctx)) {
            // The canBeReplaced test looks at the tail spot only, using the same context as the
            // head's placement.
            return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide) {
            // Server only; the tail reaches clients through the block update. UPDATE_ALL notifies
            // neighbours and clients, and copying the head's state carries over FACING and
            // RUNNING.
            level.setBlock(pos.relative(state.getValue(FACING).getOpposite()), state.setValue(HEAD, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        boolean head = state.getValue(HEAD);
        // The head's partner lies behind it (opposite FACING), and the tail's partner lies ahead
        // (along FACING). For a north-facing head at P, the tail at P+south looks north and finds
        // P.
        Direction toOther = head ? state.getValue(FACING).getOpposite() : state.getValue(FACING);
        // Each half watches only its partner; if the partner is gone, this half goes too.
        if (dir == toOther && (!neighbor.is(this) || neighbor.getValue(HEAD) == head)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Changes from any other side, or from a valid partner, keep the usual behaviour.
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the head holds the belt; its tick looks after both halves.
        return state.getValue(HEAD) ? new TreadmillBlockEntity(pos, state) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The tail has no block entity, so this ticker only ever runs for the head, on both sides.
        return type == WeightBlocks.TREADMILL_BE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<TreadmillBlockEntity>) TreadmillBlockEntity::tick : null;
    }
}
