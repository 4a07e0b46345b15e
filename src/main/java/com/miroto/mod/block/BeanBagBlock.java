/*
 * Defines a horizontal-facing block that also stores a dye colour in its state and owns a
 * BeanBagBlockEntity. Using the block runs only on the server: it checks that no seat is already
 * in the block's box, spawns a BeanBagSeatEntity above the floor centre, and mounts the player.
 * The seat raises EVENT_BOUNCE as a block event, and triggerEvent passes the current game time to
 * the block entity's bounced. The block asks for animated block-entity rendering, so the bag's
 * look comes from its renderer rather than a baked model.
 */
package com.miroto.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A bean bag chair. Using it sits the player down in a BeanBagSeatEntity; the bag itself is drawn
 * by BeanBagRenderer in its COLOR.
 */
public class BeanBagBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone; FACING and COLOR travel in the
     * block state, not the codec.
     */
    public static final MapCodec<BeanBagBlock> CODEC = simpleCodec(BeanBagBlock::new);
    /**
     * Part of the block state, so each colour is a separate state; the constructor's default is
     * RED.
     */
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    /** How far above the bag's floor the seat sits. */
    private static final double SEAT_HEIGHT = 0.4;

    /** Block event sent by the seat when someone bounces off the sitter. */
    public static final int EVENT_BOUNCE = 1;

    public BeanBagBlock(BlockBehaviour.Properties props) {
        super(props);
        // Placement sets only FACING, so a freshly placed bag keeps this RED colour.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(COLOR, DyeColor.RED));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, COLOR);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Turned around so the front faces the placer: a player looking north gets a bag facing
        // south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    /** The renderer draws the whole bag. */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Clients stop here, so only the server creates the seat.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // One sitter per bag.
        if (player.isPassenger() || !level.getEntitiesOfClass(BeanBagSeatEntity.class, new AABB(pos)).isEmpty()) {
            // PASS if the player is already riding something, or if any seat already sits inside
            // the block's unit box.
            return InteractionResult.PASS;
        }
        // atBottomCenterOf gives (x+0.5, y, z+0.5), so the seat ends up at y+0.4, horizontally
        // centred.
        BeanBagSeatEntity seat = new BeanBagSeatEntity(level, Vec3.atBottomCenterOf(pos).add(0, SEAT_HEIGHT, 0));
        level.addFreshEntity(seat);
        // The seat is added to the level first, so the player mounts an entity that already exists
        // there.
        player.startRiding(seat);
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // The param value is ignored; the event only does something when a BeanBagBlockEntity is
        // present.
        if (id == EVENT_BOUNCE && level.getBlockEntity(pos) instanceof BeanBagBlockEntity be) {
            be.bounced(level.getGameTime());
            return true;
        }
        // Any other event id, or a missing block entity, falls through to the default handling.
        return super.triggerEvent(state, level, pos, id, param);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeanBagBlockEntity(pos, state);
    }
}
