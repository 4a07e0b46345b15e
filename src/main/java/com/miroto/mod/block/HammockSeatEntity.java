package com.miroto.mod.block;

import com.miroto.mod.capability.WeightCapability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The seat you get for sitting in a hammock, placed at the centre part. It
 * discards itself once it has no rider or the block under it stops being a
 * hammock, and makes the hammock give way under a rider at the breaking weight.
 */
public class HammockSeatEntity extends Entity {

    private static final EntityDataAccessor<Boolean> ALONG_X =
            SynchedEntityData.defineId(HammockSeatEntity.class, EntityDataSerializers.BOOLEAN);

    public HammockSeatEntity(EntityType<? extends HammockSeatEntity> type, Level level) {
        super(type, level);
        // Without physics the seat is not pushed by collisions and stays where it was placed.
        this.noPhysics = true;
    }

    public HammockSeatEntity(Level level, Vec3 middleFloor, Direction.Axis axis) {
        this(WeightBlocks.HAMMOCK_SEAT.get(), level);
        setPos(middleFloor);
        // The axis is stored as a boolean, so any axis other than X reads back as Z.
        this.entityData.set(ALONG_X, axis == Direction.Axis.X);
    }

    public Direction.Axis axis() {
        return entityData.get(ALONG_X) ? Direction.Axis.X : Direction.Axis.Z;
    }

    /** How deep the cloth hangs: shallow when empty, deeper the heavier the rider. */
    public static float sag(int weight, boolean occupied) {
        // With a rider the sag runs from 0.30 at weight 0 to 0.75 at weight 20. For example,
        // weight 10 gives 0.525. The sum is done in float, so there is no integer truncation.
        return occupied ? (0.30f + 0.45f * weight / HammockBlock.BREAK_WEIGHT) : 0.18f;
    }

    /** Cloth drop at normalised position x along the hammock for the given sag. */
    public static float clothDrop(float x, float sag) {
        // The drop equals -sag·(1 − x⁴). That is -sag at the centre (x=0) and 0 at the ties
        // (x=±1).
        float t = x * x;
        return -sag * (1f - t * t);
    }

    /** The cloth's drop where a resting rider lies, in blocks. */
    public static float restDrop(int weight) {
        // At x=0.6, x⁴=0.1296, so the drop is 0.8704·sag. Weight 0 gives -0.261 and weight 10
        // gives -0.457.
        return clothDrop(0.6f, sag(weight, true));
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ALONG_X, true);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        // The seat was spawned at the bottom centre of the middle block, so this is the centre
        // part.
        BlockPos mid = blockPosition();
        if (!isVehicle() || !(level().getBlockState(mid).getBlock() instanceof HammockBlock)) {
            discard();
            return;
        }
        if (!(getFirstPassenger() instanceof ServerPlayer sp)) return;

        int w = WeightCapability.getWeightLevel(sp);
        // Also breaks the hammock if the rider reaches the breaking weight while seated.
        if (w >= HammockBlock.BREAK_WEIGHT) {
            HammockBlock.giveWay((ServerLevel) level(), mid, sp);
            return;
        }
        // Creak that speeds up with weight.
        if (tickCount % (70 - w * 2) == 0) {
            level().playSound(null, mid, SoundEvents.LADDER_STEP, SoundSource.BLOCKS,
                    0.4f + 0.04f * w, 0.55f + random.nextFloat() * 0.1f);
        }
        // Close to the breaking weight the ropes occasionally give a warning pluck.
        if (w >= HammockBlock.BREAK_WEIGHT - 2 && random.nextInt(200) == 0) {
            level().playSound(null, mid, SoundEvents.CROSSBOW_LOADING_END.value(),
                    SoundSource.BLOCKS, 0.7f, 0.5f);
        }
    }

    /**
     * Fixed spot along the hammock, lower the heavier the body in it, with the
     * body turned to lie along the axis.
     */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        // Riders that aren't players are placed as weight 0.
        int w = passenger instanceof Player p
                ? WeightCapability.getWeightLevel(p) : 0;
        // At weight 0 the rider sits 0.85 − 0.261 ≈ 0.59 above the floor.
        double y = getY() + HammockBlock.TIE_HEIGHT + restDrop(w);
        // Feet sit 0.85 blocks back along the axis so the body lies over the middle.
        Vec3 feet = position().add(
                axis() == Direction.Axis.X ? -0.85 : 0,
                0,
                axis() == Direction.Axis.Z ? -0.85 : 0);
        move.accept(passenger, feet.x, y, feet.z);
        if (passenger instanceof LivingEntity le) {
            float rot = axis() == Direction.Axis.X ? 90f : 0f;
            le.setYBodyRot(rot);
            // Setting the previous yaw too stops the body from rendering a turn from its old
            // facing.
            le.yBodyRotO = rot;
        }
    }

    /** Step off to the side of the hammock. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Direction.Axis axis = axis();
        // One block to the positive side, across the axis.
        return position().add(axis == Direction.Axis.X ? 0 : 1, 0,
                axis == Direction.Axis.X ? 1 : 0);
    }

    /**
     * A missing key reads false, so an old seat loads as running along Z.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { entityData.set(ALONG_X, tag.getBoolean("alongX")); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putBoolean("alongX", entityData.get(ALONG_X)); }
}
