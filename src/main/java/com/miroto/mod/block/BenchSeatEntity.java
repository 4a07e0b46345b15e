/*
 * Seat entity whose only state, the bench's horizontal facing, lives in synced entity data so
 * clients read the same value. The facing is written to and read from the "facing" save tag.
 * facing() turns it back into the direction from which rider yaw and the dismount spot are
 * derived.
 */
package com.miroto.mod.block;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible seat entity on a weight bench. Keeps the rider's body turned away from the stored
 * facing and removes itself once empty or once the bench is gone.
 */
public class BenchSeatEntity extends Entity {

    private static final EntityDataAccessor<Integer> FACING =
            SynchedEntityData.defineId(BenchSeatEntity.class, EntityDataSerializers.INT);

    public BenchSeatEntity(EntityType<? extends BenchSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public BenchSeatEntity(Level level, Vec3 pos, Direction facing) {
        this(WeightBlocks.BENCH_SEAT.get(), level);
        setPos(pos);
        // Stored as the 2D data value, 0 to 3; the default 0 reads back as south.
        this.entityData.set(FACING, facing.get2DDataValue());
    }

    public Direction facing() {
        return Direction.from2DDataValue(entityData.get(FACING));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FACING, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // Remove the seat once it has no rider or the bench block is gone.
        if (!isVehicle() || !(level().getBlockState(blockPosition()).getBlock() instanceof WeightBenchBlock)) {
            discard();
        }
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        move.accept(passenger, getX(), getY(), getZ());
        float yaw = facing().getOpposite().toYRot();
        if (passenger instanceof LivingEntity living) {
            living.setYBodyRot(yaw);
            // The previous body yaw is set too, so the body does not swing into place.
            living.yBodyRotO = yaw;
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Direction side = facing().getClockWise();
        // Puts the rider 0.9 blocks to the facing's clockwise side and 0.55 lower, e.g. facing
        // north places them 0.9 east.
        return position().add(side.getStepX() * 0.9, 0, side.getStepZ() * 0.9).subtract(0, 0.55, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(FACING, tag.getInt("facing"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("facing", entityData.get(FACING));
    }
}
