/*
 * A facing lamp block with a SPENT state and a MagicLampBlockEntity that tracks its genie and
 * wishes. Using the lamp empty-handed summons a genie, or reopens the dialogue with the existing
 * one. Using it with a diamond restores wishes and clears SPENT. Replacing the block with a
 * different block makes its genie vanish. The fitness flag decides which genie kind is summoned
 * and which codec describes the block.
 */
package com.miroto.mod.genie;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lamp that summons a genie when used; the fitness variant summons the fitness genie. */
public class MagicLampBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone. That is why FIT_CODEC exists: it
     * keeps the fitness flag, which would otherwise be lost.
     */
    public static final MapCodec<MagicLampBlock> CODEC = simpleCodec(MagicLampBlock::new);
    public static final MapCodec<MagicLampBlock> FIT_CODEC =
            simpleCodec(p -> new MagicLampBlock(p, true));

    /**
     * Fixed at construction and passed to every genie this lamp summons.
     */
    public final boolean fitness;

    /**
     * A spent lamp gives no light and refuses to summon. Only a diamond clears the state.
     */
    public static final BooleanProperty SPENT = BooleanProperty.create("spent");

    /**
     * Measured in sixteenths of a block: 13 wide, 7 tall, 8 deep. It is the same for every FACING,
     * so the outline does not turn with the lamp.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 4, 15, 7, 12);

    public MagicLampBlock(BlockBehaviour.Properties props) {
        this(props, false);
    }

    public MagicLampBlock(BlockBehaviour.Properties props, boolean fitness) {
        super(props);
        this.fitness = fitness;
        // New lamps default to facing north and unspent. getStateForPlacement overrides the
        // facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(SPENT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return fitness ? FIT_CODEC : CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SPENT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The lamp faces clockwise from the placer's horizontal direction. A player looking north
        // places a lamp facing east.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getClockWise());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicLampBlockEntity(pos, state);
    }

    /** A diamond recharges the lamp's wishes and clears its spent state, unless it is already full. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem, so holding an item does not stop the
        // lamp from summoning.
        if (!stack.is(Items.DIAMOND)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.getBlockEntity(pos) instanceof MagicLampBlockEntity lamp) {
            // The lamp counts as full only when it is unspent and holds at least 3 wishes. The
            // player gets a message and keeps the diamond. A spent lamp always accepts a diamond.
            if (!state.getValue(SPENT) && lamp.wishes() >= 3) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.literal(
                            "The lamp is already brimming with magic."), true);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                stack.consume(1, player);
                lamp.recharge();
                // Flag 3 updates neighbours and sends the new state to clients, so the lamp's
                // light returns at once.
                level.setBlock(pos, state.setValue(SPENT, false), 3);
                ((ServerLevel) level).sendParticles(ParticleTypes.ENCHANT,
                        pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 50, 0.3, 0.4, 0.3, 0.6);
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.BLOCKS, 1.5F, 1.4F);
                player.displayClientMessage(Component.literal(
                        "The diamond melts into the lamp. Three wishes, restored!"), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Fails when no lamp block entity exists at this position.
        return ItemInteractionResult.FAIL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A spent lamp only shows a message, on the server. Both sides report success, so nothing
        // else handles the click.
        if (state.getValue(SPENT)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal(
                        "The lamp is cold and cracked. Its magic is spent."), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The client stops here, as does a server with no block entity. All summoning and linking
        // happens on the server.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof MagicLampBlockEntity lamp)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        ServerLevel sl = (ServerLevel) level;
        // An existing linked genie is reused, so repeated clicks reopen its dialogue and never
        // summon a second genie for this lamp.
        Genie genie = lamp.genie(sl);
        if (genie != null) {
            GenieTalk.open((ServerPlayer) player, genie);
            return InteractionResult.CONSUME;
        }
        // No genie yet: summon one with smoke and sound, link it to the lamp and open the dialogue.
        sl.sendParticles(ParticleTypes.WITCH, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 40, 0.3, 0.6, 0.3, 0.05D);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.6,
                pos.getZ() + 0.5, 15, 0.2, 0.5, 0.2, 0.02D);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 1.5F, 0.8F);
        level.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.BLOCKS, 1.0F, 1.3F);
        // The genie is added to the world, then linked to the lamp, and only then is the dialogue
        // opened for it.
        genie = new Genie(sl, pos, (ServerPlayer) player, fitness);
        sl.addFreshEntity(genie);
        lamp.setGenie(genie);
        GenieTalk.open((ServerPlayer) player, genie);
        return InteractionResult.CONSUME;
    }

    /** Removing the lamp makes its genie vanish. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A replacement with the same block, such as the SPENT change in useItemOn, keeps the
        // genie. The check runs before super, because super can clear the block entity that holds
        // the link.
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel sl
                && level.getBlockEntity(pos) instanceof MagicLampBlockEntity lamp
                && lamp.genie(sl) != null) {
            lamp.genie(sl).vanish();
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
