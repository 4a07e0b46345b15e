/*
 * Cake block whose bite count, a 0 to 8 state property, drives both its outline and its removal.
 * Each server-side use feeds the player and adds calories through the weight handler. It then
 * either advances the count or, at the last state, removes the block. The shape is recomputed from
 * the tier count on every query.
 */
package com.miroto.mod.bakery;

import com.mojang.serialization.MapCodec;
import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.event.WeightEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A three-tier cake that loses a tier every three bites. Each bite feeds the eater and adds
 * {@link #SLICE_CALORIES} calories; the last bite removes the block and grants an advancement.
 */
public class TripleCakeBlock extends Block {

    public static final MapCodec<TripleCakeBlock> CODEC = simpleCodec(TripleCakeBlock::new);
    public static final IntegerProperty BITES = IntegerProperty.create("bites", 0, 8);
    public static final int SLICE_CALORIES = 160;

    private static final VoxelShape BASE = Block.box(1, 0, 1, 15, 5, 15);
    private static final VoxelShape MID = Block.box(3, 5, 3, 13, 9, 13);
    private static final VoxelShape TOP = Block.box(5, 9, 5, 11, 13, 11);

    public TripleCakeBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(BITES, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BITES);
    }

    /** Number of tiers currently standing (3 whole, shrinking to 1 at the end). */
    public static int tiers(BlockState state) {
        // Integer division maps bites 0-2 to 3 tiers, 3-5 to 2 and 6-8 to 1.
        return 3 - state.getValue(BITES) / 3;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        int t = tiers(state);
        // Lower tiers stay in the shape, so the outline shrinks from the top down.
        return t == 3 ? Shapes.or(BASE, MID, TOP) : t == 2 ? Shapes.or(BASE, MID) : BASE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; feeding, sound and the state change happen on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Eats on every use whether or not the player is hungry, with 3 nutrition and a 0.2
        // saturation modifier.
        player.getFoodData().eat(3, 0.2f);
        if (player instanceof ServerPlayer sp) WeightEventHandler.consumeCalories(sp, SLICE_CALORIES);
        level.playSound(null, pos, SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0f, 1.0f);

        int bites = state.getValue(BITES);
        // Nine uses in all: bites 0 to 7 each advance the state, and the use at 8 removes the
        // block, so a whole cake yields 9 × 160 = 1440 calories.
        if (bites >= 8) {
            level.removeBlock(pos, false);
            WeightAdvancements.grant(player, "triple_cake");
        } else {
            // Flag 3 updates neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(BITES, bites + 1), 3);
        }
        return InteractionResult.CONSUME;
    }
}
