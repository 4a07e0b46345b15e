// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private UUID ownerUUID;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    /**
     * The second argument is ignored here; the game applies taming side effects such as health
     * changes when it is true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }

    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    public boolean isOrderedToSit() { return orderedToSit; }

    public void setOrderedToSit(boolean orderedToSit) { this.orderedToSit = orderedToSit; }

    public boolean isInSittingPose() { return inSittingPose; }

    public void setInSittingPose(boolean inSittingPose) { this.inSittingPose = inSittingPose; }
}
