package com.miroto.mod.block;

import com.mojang.serialization.MapCodec;
import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A hammock: three blocks long along {@link #AXIS}. Using it seats the player
 * in a {@link HammockSeatEntity} at the centre part; a player at the breaking
 * weight makes the hammock give way instead and drops to the floor.
 * <p>
 * The three parts are linked so breaking any segment takes the whole hammock;
 * the centre part also carries the block entity.
 */
public class HammockBlock extends BaseEntityBlock {
    /**
     * Codec used by the block registry; it rebuilds the block from its properties alone.
     */
    public static final MapCodec<HammockBlock> CODEC = simpleCodec(HammockBlock::new);

    /** Which way the hammock runs. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /** 0 = one end, 1 = centre, 2 = other end. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    /** Body weight at which the cloth gives way. */
    public static final int BREAK_WEIGHT = 20;

    /** Height of the rope ties above the floor of the centre block, in blocks. */
    public static final float TIE_HEIGHT = 0.85f;

    /**
     * Outline in pixels: full length along the axis, 10 wide across it and 8 tall, from 6 to 14
     * above the floor.
     */
    private static final VoxelShape X_SHAPE = Block.box(0, 6, 3, 16, 14, 13);
    private static final VoxelShape Z_SHAPE = Block.box(3, 6, 0, 13, 14, 16);

    public HammockBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is a centre part. Placement has to set PART on each segment.
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.X)
                .setValue(PART, 1)
                .setValue(COLOR, DyeColor.ORANGE));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(AXIS, PART, COLOR);
    }

    /**
     * With this render shape no block model is drawn. Only the centre part has a block entity, so
     * the end parts draw nothing of their own.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    /** No collision: riders sit via the seat entity, everything else passes through. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    /** Position of the centre part for any hammock segment. */
    public static BlockPos middle(BlockPos pos, BlockState state) {
        Direction.Axis axis = state.getValue(AXIS);
        // PART 0 lies on the negative side of the centre and PART 2 on the positive side. For
        // example, part 0 at x=10 on the X axis gives a centre at x=11.
        return pos.relative(axis, 1 - state.getValue(PART));
    }

    /** Breaking or blowing up any segment takes the rest with it. */
    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour,
                                     LevelAccessor level,
                                     BlockPos pos, BlockPos neighbourPos) {
        // A change on a side across the axis never unlinks a segment.
        if (side.getAxis() == state.getValue(AXIS)) {
            int part = state.getValue(PART);
            int expected = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
            // An end part checks only the side facing the centre. The centre part checks both of
            // its sides.
            boolean shouldLink = (part == 0 && expected == 1) || (part == 2 && expected == -1) || part == 1;
            // The neighbour must be a hammock with the next PART in that direction. PART is read
            // only after is(this) passes. Any other neighbour, air included, turns this segment to
            // air, and that change cascades along the hammock.
            if (shouldLink && (!neighbour.is(this) || neighbour.getValue(PART) != part + expected)) {
                return Blocks.AIR.defaultBlockState();
            }
        }
        return super.updateShape(state, side, neighbour, level, pos, neighbourPos);
    }

    /** Dye any segment, the whole hammock changes colour. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        if (held.getItem() instanceof DyeItem dye) {
            if (!level.isClientSide) {
                BlockPos mid = middle(pos, state);
                Direction.Axis axis = state.getValue(AXIS);
                // Walks offsets -1..1 from the centre. Positions no longer holding a hammock are
                // skipped.
                for (int i = -1; i <= 1; i++) {
                    BlockPos part = mid.relative(axis, i);
                    BlockState s = level.getBlockState(part);
                    // Flag 2 sends the new colour to clients without notifying neighbours.
                    if (s.is(this)) level.setBlock(part, s.setValue(COLOR, dye.getDyeColor()), 2);
                }
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1f, 1f);
                if (!player.getAbilities().instabuild) held.shrink(1);
            }
            // The client reports success so the hand swings. The server consumes the use.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server decides whether to seat the player or break the hammock.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player.isPassenger()) return InteractionResult.PASS;

        BlockPos mid = middle(pos, state);
        // The box spans 3×1×3 blocks around the centre. A seat already in it means the hammock is
        // taken, and the use is consumed without effect.
        if (!level.getEntitiesOfClass(HammockSeatEntity.class,
                new AABB(mid).inflate(1, 0, 1)).isEmpty()) {
            return InteractionResult.CONSUME;
        }

        // Too heavy to lie down on the cloth → it gives way instead.
        if (player instanceof ServerPlayer sp && WeightCapability.getWeightLevel(sp) >= BREAK_WEIGHT) {
            giveWay((ServerLevel) level, mid, sp);
            return InteractionResult.CONSUME;
        }

        // The seat stands on the floor of the centre block. positionRider lifts the rider by
        // TIE_HEIGHT from there.
        HammockSeatEntity seat = new HammockSeatEntity(level, Vec3.atBottomCenterOf(mid), state.getValue(AXIS));
        level.addFreshEntity(seat);
        player.startRiding(seat);
        level.playSound(null, mid, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1f, 0.7f);
        return InteractionResult.CONSUME;
    }

    /**
     * The hammock breaks under the player: all three parts are removed, string
     * drops, and the player is set down on the floor below with a short slowness.
     */
    public static void giveWay(ServerLevel level, BlockPos mid, ServerPlayer sp) {
        BlockState state = level.getBlockState(mid);
        // Does nothing if the centre no longer holds a hammock, so a second call after the blocks
        // are cleared is harmless.
        if (!(state.getBlock() instanceof HammockBlock)) return;
        Direction.Axis axis = state.getValue(AXIS);

        // Once riderless, the seat discards itself on its next server tick.
        sp.stopRiding();
        for (int i = -1; i <= 1; i++) {
            // Flag 3 notifies neighbours and clients. Every segment is cleared here, so nothing
            // depends on the updateShape cascade.
            level.setBlock(mid.relative(axis, i), Blocks.AIR.defaultBlockState(), 3);
        }

        level.playSound(null, mid, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1.5f, 0.6f);
        level.playSound(null, mid, SoundEvents.CROSSBOW_SHOOT, SoundSource.BLOCKS, 1f, 0.5f);
        level.sendParticles(ParticleTypes.CLOUD,
                mid.getX() + 0.5, mid.getY() + 0.5, mid.getZ() + 0.5, 12, 0.6, 0.2, 0.6, 0.02);
        // One string per segment.
        for (int i = 0; i < 3; i++) {
            ItemEntity rope = new ItemEntity(level, mid.getX() + 0.5, mid.getY() + 0.5,
                    mid.getZ() + 0.5, new ItemStack(Items.STRING));
            level.addFreshEntity(rope);
        }

        // Down to the first block below with a collision shape.
        BlockPos floor = mid;
        // Stops at the minimum build height. For example, with the centre at y=65 and the first
        // solid block at y=63, floor ends at y=64.
        while (floor.getY() > level.getMinBuildHeight()
                && level.getBlockState(floor.below()).getCollisionShape(level, floor.below()).isEmpty()) {
            floor = floor.below();
        }
        // floor.getY() is the top face of the first solid block, centred on the middle segment.
        sp.teleportTo(mid.getX() + 0.5, floor.getY(), mid.getZ() + 0.5);
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                sp.getX(), sp.getY() + 1.6, sp.getZ(), 3, 0.3, 0.2, 0.3, 0);
        // Rattled: heavy slowness for a few seconds.
        sp.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN, 80, 6, false, false, false));

        WeightNetwork.sendImpact(sp, ImpactPacket.HAMMOCK_BREAK);
        WeightAdvancements.grant(sp, "hammock_break");
    }

    /** Breaking any segment hands back exactly one hammock item. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative players get nothing. The item drops once, at the segment the player broke.
        if (!level.isClientSide && !player.getAbilities().instabuild) {
            Block.popResource(level, pos,
                    new ItemStack(WeightItems.HAMMOCK.get()));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // === BLOCK ENTITY (centre part only) ===

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // End parts return null and so have no block entity.
        return state.getValue(PART) == 1 ? new HammockBlockEntity(pos, state) : null;
    }
}
