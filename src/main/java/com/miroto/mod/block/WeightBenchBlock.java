/*
 * Defines a block with a WeightBenchBlockEntity. Using it on the server spawns a BenchSeatEntity
 * 0.55 above the floor centre, facing back towards the user, and mounts the player. It refuses
 * when the player is already riding something or a seat already sits in the block's box. Clients
 * return SUCCESS at once and spawn nothing.
 */
package com.miroto.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A weight bench: using it lays the player down on a BenchSeatEntity under the bar. */
public class WeightBenchBlock extends Block implements EntityBlock {

    /** Seat height above the bench's floor; the seat lets its rider off this much lower. */
    private static final double SEAT_HEIGHT = 0.55;

    public WeightBenchBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // One lifter per bench.
        if (player.isPassenger() || !level.getEntitiesOfClass(BenchSeatEntity.class, new AABB(pos)).isEmpty()) {
            // PASS lets the use fall through without spawning a second seat.
            return InteractionResult.PASS;
        }
        // The seat faces away from the bench, back towards the player who used it.
        BenchSeatEntity seat = new BenchSeatEntity(level, Vec3.atBottomCenterOf(pos).add(0, SEAT_HEIGHT, 0),
                player.getDirection().getOpposite());
        // The seat enters the level before the player mounts it; the seat's facing is fixed here
        // from the player's direction at the moment of use.
        level.addFreshEntity(seat);
        player.startRiding(seat);
        return InteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeightBenchBlockEntity(pos, state);
    }
}
