// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        // Goals are registered on every side here, unlike the game's Mob, which registers them
        // only off the client.
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    /**
     * Defines no synched values, unlike the game's Mob.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    /**
     * Only NoAI and PersistenceRequired are saved here; the game's Mob also saves equipment, leash
     * and more.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        noAi = tag.getBoolean("NoAI");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    protected void registerGoals() { }

    protected void customServerAiStep() { }

    public LookControl getLookControl() { return lookControl; }

    public PathNavigation getNavigation() { return navigation; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isNoAi() { return noAi; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public boolean isAggressive() { return aggressive; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    /**
     * Returns the data unchanged; the game's Mob also rolls a follow-range bonus and handedness.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    /**
     * Goes straight to mobInteract, without the game's leash and name-tag handling.
     */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected SoundEvent getAmbientSound() { return null; }

    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        // Aims at eye height for any entity; the game's Mob aims at the box middle for non-living
        // targets.
        double dy = entity.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        setXRot(turn(getXRot(), pitch, maxXRotIncrease));
        setYRot(turn(getYRot(), yaw, maxYRotIncrease));
    }

    private static float turn(float from, float to, float max) {
        float diff = (to - from) % 360.0F;
        if (diff >= 180.0F) diff -= 360.0F;
        if (diff < -180.0F) diff += 360.0F;
        return from + Math.max(-max, Math.min(max, diff));
    }
}
