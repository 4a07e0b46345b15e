// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private float damage;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** Hits add up (ten per point); past 40 the boat breaks and is gone. */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level() == null || level().isClientSide) return false;
        damage += amount * 10.0F;
        // Minecraft breaks a boat at once for a creative attacker and drops its item before
        // discarding it; this stub only calls kill.
        if (damage > 40.0F) kill();
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
