/*
 * A physics-free seat entity that rides with a player on the exercise bike. It syncs the seat's
 * facing and a resistance level to clients and saves both. It deletes itself on the server once it
 * has no rider or the bike block under it is gone. While it is ridden, it pins the rider's body
 * yaw to the facing and limits head turning to a half-circle.
 */
package com.miroto.mod.gym;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible seat entity that a player mounts when sitting on the exercise bike. Carries a
 * per-bike RESISTANCE value (1..5).
 */
public class BikeSeatEntity extends Entity {
    /**
     * Facing is stored as Direction's 2D data value, and facing() turns it back into a Direction.
     */
    private static final EntityDataAccessor<Integer> FACING =
            SynchedEntityData.defineId(BikeSeatEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RESISTANCE =
            SynchedEntityData.defineId(BikeSeatEntity.class, EntityDataSerializers.INT);

    public BikeSeatEntity(EntityType<? extends BikeSeatEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the seat does not collide, so it can sit inside the bike block's own
        // space.
        this.noPhysics = true;
    }

    public BikeSeatEntity(Level level, Vec3 pos, Direction facing) {
        this(Gym.BIKE_SEAT.get(), level);
        this.setPos(pos);
        this.entityData.set(FACING, facing.get2DDataValue());
    }

    public Direction facing() { return Direction.from2DDataValue(this.entityData.get(FACING)); }
    public int resistance() { return this.entityData.get(RESISTANCE); }
    public void setResistance(int r) { this.entityData.set(RESISTANCE, r); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FACING, 0);
        // Resistance starts at 1. setResistance does not clamp, so callers keep the value within
        // 1..5.
        builder.define(RESISTANCE, 1);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // This check runs every server tick. A dismount or a broken bike therefore removes the
        // seat on the next tick and leaves no stray seats.
        if (!isVehicle() || !(level().getBlockState(blockPosition()).getBlock() instanceof ExerciseBikeBlock)) {
            discard();
        }
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        move.accept(passenger, getX(), getY(), getZ());
        float yaw = facing().toYRot();
        if (passenger instanceof LivingEntity living) {
            living.setYBodyRot(yaw);
            living.yBodyRotO = yaw;
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        // Yaw is measured relative to the facing and clamped to ±90. For example, with facing
        // SOUTH (0°) and a rider at 120°, rel is 120 and the clamp gives 90, so both yaw and yRotO
        // shift by −30 and the rider ends at 90°. Shifting yRotO too stops the view interpolating
        // back across the cut.
        float rel = Mth.wrapDegrees(passenger.getYRot() - facing().toYRot());
        float clamped = Mth.clamp(rel, -90.0F, 90.0F);
        passenger.yRotO += clamped - rel;
        passenger.setYRot(passenger.getYRot() + clamped - rel);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Direction side = facing().getClockWise();
        // The rider is dropped 0.9 blocks to the facing's clockwise side and half a block down,
        // beside the bike.
        return position().add(side.getStepX() * 0.9, -0.5, side.getStepZ() * 0.9);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(FACING, tag.getInt("facing"));
        // Missing keys read as 0. For resistance, max(1, …) turns a 0 into 1, keeping it in range.
        entityData.set(RESISTANCE, Math.max(1, tag.getInt("resistance")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("facing", entityData.get(FACING));
        tag.putInt("resistance", resistance());
    }
}
