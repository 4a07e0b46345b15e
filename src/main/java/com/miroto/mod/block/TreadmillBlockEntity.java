package com.miroto.mod.block;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.event.Exercise;
import com.miroto.mod.event.MobChubHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Treadmill belt. On the client it holds back the local player. On the server it credits exercise,
 * nudges pets and keeps RUNNING set on both halves.
 */
public class TreadmillBlockEntity extends BlockEntity {

    /** Fraction of forward velocity kept each tick while on the belt. */
    private static final double FORWARD_KEEP = 0.30;
    /** Backward push per tick, scaled by the player's movement speed attribute. */
    private static final double PUSH_PER_SPEED = 0.30;

    public static final float BELT_SPEED = 0.12f;
    /** Client-only: the belt's animation phase. */
    public float beltOffset;
    public float prevBeltOffset;

    public TreadmillBlockEntity(BlockPos pos, BlockState state) {
        super(WeightBlocks.TREADMILL_BE.get(), pos, state);
    }

    /** The area above the belt, spanning this block and the one behind it,
     *  inset by 0.1 at the sides. */
    public static AABB beltArea(BlockPos pos, Direction facing) {
        BlockPos tail = pos.relative(facing.getOpposite());
        // Spans the head and tail blocks, from 0.15 to 0.6 above the head's base.
        return AABB.encapsulatingFullBlocks(pos, tail).deflate(0.1, 0, 0.1)
                .setMinY(pos.getY() + 0.15).setMaxY(pos.getY() + 0.6);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TreadmillBlockEntity be) {
        Direction facing = state.getValue(TreadmillBlock.FACING);
        List<Player> on = level.getEntitiesOfClass(Player.class, beltArea(pos, facing),
                p -> !p.isSpectator() && !p.isPassenger() && p.onGround());

        if (level.isClientSide) {
            be.prevBeltOffset = be.beltOffset;
            // The phase wraps at 64 so the float stays small.
            if (state.getValue(TreadmillBlock.RUNNING)) be.beltOffset = (be.beltOffset + BELT_SPEED) % 64f;

            Vec3 fwd = Vec3.atLowerCornerOf(facing.getNormal());
            for (Player p : on) {
                // The local client owns its own player's movement, so other players are skipped.
                if (!p.isLocalPlayer()) continue;
                // Movement is applied on the client for the local player only.
                Vec3 m = p.getDeltaMovement();
                double f = m.dot(fwd);
                // Forward motion is damped (see FORWARD_KEEP); lateral motion is
                // never touched, so you can still strafe onto and off the belt.
                double kept = f > 0 ? f * FORWARD_KEEP : f;
                // The belt pushes back in proportion to movement speed.
                kept -= PUSH_PER_SPEED * p.getAttributeValue(Attributes.MOVEMENT_SPEED);
                // Replaces the forward component with kept. With speed attribute 0.1, the push
                // adds a further -0.03.
                p.setDeltaMovement(m.add(fwd.scale(kept - f)));
            }
            return;
        }

        // Every player on the belt exercises.
        for (Player p : on) {
            if (p instanceof ServerPlayer sp) {
                // Credits 0.30 exercise per tick on the belt.
                Exercise.add(sp, 0.30f);
                WeightAdvancements.grant(sp, "treadmill");
            }
        }
        // Unmounted tamed animals on the belt drift backward and count it as exercise.
        Vec3 back = Vec3.atLowerCornerOf(facing.getOpposite().getNormal()).scale(0.05);
        for (TamableAnimal pet : level.getEntitiesOfClass(
                TamableAnimal.class, beltArea(pos, facing),
                a -> a.onGround() && !a.isPassenger())) {
            pet.setDeltaMovement(pet.getDeltaMovement().add(back));
            MobChubHandler.exercisePet(pet, 0.25);
        }

        // Any grounded tamed animal keeps the belt running, mounted or not.
        boolean running = !on.isEmpty() || !level.getEntitiesOfClass(
                TamableAnimal.class, beltArea(pos, facing),
                a -> a.onGround()).isEmpty();
        if (state.getValue(TreadmillBlock.RUNNING) != running) {
            level.setBlock(pos, state.setValue(TreadmillBlock.RUNNING, running), 3);
            // Keep the back half's RUNNING state in sync.
            BlockPos tail = pos.relative(facing.getOpposite());
            BlockState ts = level.getBlockState(tail);
            // The tail is only updated while it is still a treadmill.
            if (ts.is(state.getBlock())) {
                level.setBlock(tail, ts.setValue(TreadmillBlock.RUNNING, running), 3);
            }
        }
    }
}
