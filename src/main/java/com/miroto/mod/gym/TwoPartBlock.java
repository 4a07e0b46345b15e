/*
 * Builds two-block horizontal equipment from one item. getStateForPlacement checks that the block
 * ahead can be replaced and returns the clicked block's state with FACING and BACK=true. On the
 * server, setPlacedBy then writes the front part one block along FACING with BACK=false.
 * Afterwards each part's updateShape watches only the side where its partner sits and turns to air
 * when that neighbour stops being a matching partner, so removing one part removes the other
 * through neighbour updates. back() maps either part to the back position, and stepOnto moves a
 * server player onto a spot.
 */
package com.miroto.mod.gym;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Gym equipment two blocks long: the back part is placed where the player clicks, the front part
 * one block further in the look direction (FACING). Breaking either part removes both.
 */
public abstract class TwoPartBlock extends HorizontalDirectionalBlock {
    /** True on the back part, false on the front part. */
    public static final BooleanProperty BACK = BooleanProperty.create("back");

    protected TwoPartBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default is a north-facing back part. Placement overwrites both values, so this only
        // matters for states built without going through placement.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(BACK, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BACK);
    }

    /** The back part's position; handed the back part, gives it back unchanged. */
    public static BlockPos back(BlockState state, BlockPos pos) {
        // The front part sits one step along FACING from the back part, so stepping opposite
        // FACING finds it. Example: a front part at (0,64,-1) facing north goes south to (0,64,0).
        return state.getValue(BACK) ? pos : pos.relative(state.getValue(FACING).getOpposite());
    }

    /** Moves the player to the point, facing that way. */
    public static void stepOnto(Player player, double x, double y, double z, Direction facing) {
        if (player instanceof ServerPlayer sp) {
            // Only a ServerPlayer is moved; on the client the call does nothing. Yaw comes from
            // the facing and pitch is kept, so the player ends up looking along the equipment.
            sp.teleportTo(sp.serverLevel(), x, y, z, facing.toYRot(), sp.getXRot());
        }
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Taken from the placing player's look direction. The same value becomes FACING and
        // decides where the front part goes.
        Direction facing = ctx.getHorizontalDirection();
        // The front part needs a replaceable block ahead; returning null cancels placement.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos().relative(facing)).canBeReplaced(ctx)) return null;
        return defaultBlockState().setValue(FACING, facing).setValue(BACK, true);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The front part is written only on the server; the client gets it through the normal
        // block sync. Writing it here after the back part exists keeps the two partners' FACING
        // equal.
        if (!level.isClientSide) {
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(BACK, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        boolean back = state.getValue(BACK);
        // A back part's partner lies along FACING and a front part's lies against it. Only updates
        // from that side can remove this block.
        Direction toOther = back ? state.getValue(FACING) : state.getValue(FACING).getOpposite();
        // Each part watches only its partner; if the partner is gone, this part goes too.
        if (dir == toOther && (!neighbor.is(this) || neighbor.getValue(BACK) == back)) {
            // Air is returned both when the neighbour is another block and when it is this block
            // with the same BACK value, which would be a second part of the same kind rather than
            // a partner.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }
}
