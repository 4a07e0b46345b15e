package com.miroto.mod.curse;

import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The lift seat — an entity without physics that carries its rider up
 * while the winch block stands, then sets them down on the ledge.
 */
public class WinchSeatEntity extends Entity {

    /**
     * Synced so clients also know the winch position; the ledge is kept only on the server, which
     * does all the lifting.
     */
    private static final EntityDataAccessor<BlockPos> WINCH =
            SynchedEntityData.defineId(WinchSeatEntity.class, EntityDataSerializers.BLOCK_POS);

    /** How long the fastening-in takes before hauling begins. */
    public static final int FASTEN_TICKS = 20;
    public static final int HEAVE_TICKS = 12;

    private BlockPos ledge = BlockPos.ZERO;
    /**
     * Counts server ticks since spawn and is saved, so a reloaded seat resumes mid-lift instead of
     * fastening in again.
     */
    private int age;

    public WinchSeatEntity(EntityType<? extends WinchSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public WinchSeatEntity(Level level, Vec3 pos, BlockPos winch, BlockPos ledge) {
        this(CurseContent.WINCH_SEAT.get(), level);
        setPos(pos);
        entityData.set(WINCH, winch);
        this.ledge = ledge;
    }

    public BlockPos winch() {
        return entityData.get(WINCH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WINCH, BlockPos.ZERO);
    }

    @Override
    public void tick() {
        super.tick();
        // The server moves and removes the seat; clients only follow its synced position.
        if (level().isClientSide) return;
        age++;

        Entity rider = getFirstPassenger();
        if (rider == null || !(level().getBlockState(winch()).getBlock() instanceof WinchBlock)) {
            // No rider or no winch any more: drop this seat.
            discard();
            return;
        }

        // Fastening-in phase: hang still.
        if (age < FASTEN_TICKS) return;

        // Chain creak once per heave.
        int t = (age - FASTEN_TICKS) % HEAVE_TICKS;
        if (t == 0) {
            level().playSound(null, winch(), SoundEvents.CHAIN_PLACE,
                    SoundSource.BLOCKS, 1.0F, 0.55F + random.nextFloat() * 0.1F);
        }

        // The hoist speeds up over the first second, then holds a
        // steady pace — a ramp, not a snap.
        double rise = 0.075 * Math.min(1.0, (age - FASTEN_TICKS) / 20.0);
        double top = ledge.getY() + 0.25;
        if (getY() + rise < top) {
            setPos(getX(), getY() + rise, getZ());
        } else {
            // Reached the top: set the rider down on the ledge.
            rider.stopRiding();
            rider.teleportTo(ledge.getX() + 0.5, ledge.getY(), ledge.getZ() + 0.5);
            level().playSound(null, ledge, SoundEvents.WOOL_FALL, SoundSource.PLAYERS, 1.2F, 0.6F);
            if (rider instanceof ServerPlayer sp) {
                WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_LAND);
            }
            discard();
        }
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        // Keep the rider exactly at the seat's position.
        move.accept(passenger, getX(), getY(), getZ());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Dismounting leaves the passenger where the seat stands.
        return position();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(WINCH, BlockPos.of(tag.getLong("winch")));
        ledge = BlockPos.of(tag.getLong("ledge"));
        age = tag.getInt("age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("winch", winch().asLong());
        tag.putLong("ledge", ledge.asLong());
        tag.putInt("age", age);
    }
}
