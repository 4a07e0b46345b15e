/*
 * An exercise bike in two blocks, where right-clicking on the server either mounts the player on a
 * new BikeSeatEntity or cycles that seat's resistance. The seat is placed at the position back()
 * gives for the clicked part, using the block's facing. The seat removes itself when it is left
 * empty or the bike is broken.
 */
package com.miroto.mod.gym;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * EXERCISE BIKE: a two-part piece of gym equipment. Right-click to mount a seat on the back
 * part; right-click again while seated to cycle the resistance (1..5).
 */
public class ExerciseBikeBlock extends TwoPartBlock {
    public static final MapCodec<ExerciseBikeBlock> CODEC = simpleCodec(ExerciseBikeBlock::new);
    private static final VoxelShape SHAPE = Block.box(3, 0, 0, 13, 16, 16);

    /**
     * The seat entity sits this far above the bottom-centre of the seat block.
     */
    public static final double SEAT_HEIGHT = 0.3;

    public ExerciseBikeBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without acting; the server makes every decision.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockPos seatPos = back(state, pos);
        if (player.getVehicle() instanceof BikeSeatEntity seat && seat.blockPosition().equals(seatPos)) {
            // Resistance cycles 1→2→3→4→5→1 using modulo. The click pitch rises with it, from 0.9
            // at 1 to 1.3 at 5.
            int r = seat.resistance() % 5 + 1;
            seat.setResistance(r);
            player.displayClientMessage(Component.literal("Resistance: " + r + "/5"), true);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.6F, 0.8F + r * 0.1F);
            return InteractionResult.CONSUME;
        }
        // A player may mount only when riding nothing and when no seat already exists in that
        // block's box, which keeps one seat per bike.
        if (!player.isPassenger() && level.getEntitiesOfClass(BikeSeatEntity.class, new AABB(seatPos)).isEmpty()) {
            BikeSeatEntity seat = new BikeSeatEntity(level, Vec3.atBottomCenterOf(seatPos).add(0, SEAT_HEIGHT, 0), state.getValue(FACING));
            level.addFreshEntity(seat);
            player.startRiding(seat);
            player.displayClientMessage(Component.literal("Pedal: tap left and right. Right-click the bike for resistance."), true);
            return InteractionResult.CONSUME;
        }
        // PASS is returned when the player rides another vehicle or this bike's seat is already
        // taken.
        return InteractionResult.PASS;
    }
}
