// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing is synced or saved here, whereas Minecraft's minecart syncs and saves its damage,
     * display block and display offset.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
