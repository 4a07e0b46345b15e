/*
 * A six-block dance pad in three rows of two. Two floor rows form a 2×2 pad, and a full-height
 * cabinet row sits beyond them. Placement checks all six spots, then setPlacedBy fills in five
 * parts around the clicked PAD_LEFT anchor. anchor() and partPos() convert between any part and
 * that anchor. updateShape turns a part into air when any adjacent partner is missing, which
 * cascades through the whole structure. Only the anchor holds the DancePadBlockEntity. Using any
 * part sends the player to the pad centre.
 */
package com.miroto.mod.gym;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A DANCE PAD: a 2x2 stepping floor plus the cabinet row behind it. Built from six blocks
 * (Part enum names each slot; the anchor is the front-left pad).
 */
public class DancePadBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<DancePadBlock> CODEC = simpleCodec(DancePadBlock::new);
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /**
     * Ordinals pair up by row: PAD (row 0), MID (row 1), CABINET (row 2). Even ordinals are the
     * left column.
     */
    public enum Part implements StringRepresentable {
        PAD_LEFT, PAD_RIGHT, MID_LEFT, MID_RIGHT, CABINET_LEFT, CABINET_RIGHT;
        int row() { return ordinal() / 2; }   // 0 = front pad row ... 2 = cabinet row
        /**
         * Rows 0 and 1 are the floor and get the 2-pixel slab; row 2 gets a full cube.
         */
        boolean pad() { return row() < 2; }
        boolean left() { return ordinal() % 2 == 0; }
        @Override
        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    private static final VoxelShape PAD = Block.box(0, 0, 0, 16, 2, 16);
    private static final VoxelShape CABINET = Block.box(0, 0, 0, 16, 16, 16);

    public DancePadBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, Part.PAD_LEFT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(PART).pad() ? PAD : CABINET;
    }

    /** The front-left pad — where the BlockEntity lives and the six-block origin is anchored. */
    public static BlockPos anchor(BlockState state, BlockPos pos) {
        Direction f = state.getValue(FACING);
        Part p = state.getValue(PART);
        // This reverses partPos. It steps back against the facing by the row, then, for a right
        // part, one block counter-clockwise. Example: facing NORTH, CABINET_RIGHT at (1,64,-2)
        // goes 2 south to (1,64,0), then west to (0,64,0).
        BlockPos at = pos.relative(f.getOpposite(), p.row());
        return p.left() ? at : at.relative(f.getCounterClockWise());
    }

    /** World centre of the 2x2 pad floor — where the dancing player is placed. */
    public static Vec3 centre(BlockState state, BlockPos pos) {
        Direction f = state.getValue(FACING);
        Direction right = f.getClockWise();
        // (right + forward) × 0.5 reaches the corner shared by the four pad blocks. Facing NORTH,
        // that is (+0.5, -0.5). The +0.125 is the 2-pixel top of the pad slab.
        return Vec3.atBottomCenterOf(anchor(state, pos))
                .add((right.getStepX() + f.getStepX()) * 0.5, 0.125,
                        (right.getStepZ() + f.getStepZ()) * 0.5);
    }

    private static BlockPos partPos(BlockPos anchor, Direction facing, Part part) {
        // Steps forward along the facing by the row, and one block clockwise for a right part.
        // Facing NORTH from (0,64,0), CABINET_RIGHT lands at (1,64,-2).
        BlockPos p = anchor.relative(facing, part.row());
        return part.left() ? p : p.relative(facing.getClockWise());
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection();
        Level level = ctx.getLevel();
        for (Part part : Part.values()) {
            BlockPos p = partPos(ctx.getClickedPos(), facing, part);
            // Returning null cancels the whole placement if any one of the six positions is
            // occupied or outside the world border, so no partial pad is ever started.
            if (!level.getBlockState(p).canBeReplaced(ctx) || !level.getWorldBorder().isWithinBounds(p)) return null;
        }
        return this.defaultBlockState().setValue(FACING, facing).setValue(PART, Part.PAD_LEFT);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server adds the five other parts. They copy the anchor's facing so that
        // anchor() and partPos() agree for every part.
        if (level.isClientSide) return;
        Direction f = state.getValue(FACING);
        for (Part part : Part.values()) {
            if (part != Part.PAD_LEFT) level.setBlock(partPos(pos, f, part), state.setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction f = state.getValue(FACING);
        Part part = state.getValue(PART);
        Direction across = part.left() ? f.getClockWise() : f.getCounterClockWise();
        // Partners are the other block in the same row plus the blocks in front and behind, where
        // those rows exist. If any partner is not this block, this part becomes air, and that
        // change reaches its own partners in turn.
        boolean partner = dir == across || (dir == f && part.row() < 2) || (dir == f.getOpposite() && part.row() > 0);
        if (partner && !neighbor.is(this)) return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode, the other parts are cleared directly with drops suppressed rather than
        // through the updateShape cascade, so they drop nothing.
        if (!level.isClientSide && player.isCreative()) {
            BlockPos anchor = anchor(state, pos);
            for (Part part : Part.values()) {
                BlockPos p = partPos(anchor, state.getValue(FACING), part);
                if (!p.equals(pos) && level.getBlockState(p).is(this)) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the anchor part carries the entity; anchor() is how every other part finds it.
        return state.getValue(PART) == Part.PAD_LEFT ? new DancePadBlockEntity(pos, state) : null;
    }

    /** Right-click puts the player on the pad centre server-side and opens the dance screen client-side. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The anchor is resolved first, so clicking any of the six parts opens the same pad's
        // screen.
        BlockPos anchor = anchor(state, pos);
        Vec3 c = centre(state, pos);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The server moves the player to the pad centre, facing the block's direction, and
            // zeroes their motion so they land still.
            sp.connection.teleport(c.x, c.y, c.z, state.getValue(FACING).toYRot(), sp.getXRot());
            sp.setDeltaMovement(Vec3.ZERO);
        } else if (level.isClientSide) {
            GymHooks.openDance.accept(anchor);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
