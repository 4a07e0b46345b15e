/*
 * A flying monster with collision and gravity turned off, driven by a server-side state machine in
 * tick. In FLOAT it seeks the nearest eligible player within 32 blocks and drifts to their mouth;
 * in DIVE it slides into the mouth and then calls Possession.start; in INSIDE it follows the host
 * while invisible; in EXIT it moves out along the host's gaze; in LEAVE it rises and despawns.
 * INSIDE ends either when the host is lost (straight to LEAVE) or when leave() switches to EXIT
 * and sends a chat line. State is synced so clients can time their animation and particles; only
 * appearance is saved, so a reloaded spirit restarts in FLOAT.
 */
package com.miroto.mod.entity;

import com.miroto.mod.WeightSounds;
import com.miroto.mod.event.Possession;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Gluttony Spirit: a ghostly being that drifts toward the nearest eligible player, dives into
 * their mouth to possess them (see Possession), and heckles them in chat on its way out.
 *
 * Client/server split: all AI runs server-side; the client only renders based on synced state.
 */
public class GluttonySpirit extends Monster {

    // States. Mirrored to the client via STATE for rendering/particles.
    public static final int FLOAT = 0;   // hunting for a host
    public static final int DIVE = 1;    // diving into the chosen host
    public static final int INSIDE = 2;  // possessing the host
    public static final int EXIT = 3;    // coming out of the host
    public static final int LEAVE = 4;   // floating away before despawning

    /**
     * Timeouts are compared with >= against stateTicks; at 20 ticks per second DIVE and EXIT take
     * 0.9 seconds and LEAVE takes 2.5 seconds.
     */
    public static final int DIVE_TICKS = 18;
    public static final int EXIT_TICKS = 18;
    public static final int LEAVE_TICKS = 50;

    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(GluttonySpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> FEMALE =
            SynchedEntityData.defineId(GluttonySpirit.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> SIZE =
            SynchedEntityData.defineId(GluttonySpirit.class, EntityDataSerializers.INT);
    /**
     * Holds the host's entity id, with -1 meaning none; the id only resolves while that entity is
     * loaded in this level, and it is not written to NBT.
     */
    private static final EntityDataAccessor<Integer> HOST =
            SynchedEntityData.defineId(GluttonySpirit.class, EntityDataSerializers.INT);

    /** Server-only: ticks spent in the current state. */
    private int stateTicks;
    /** Client-only: rendering animation timer, reset on state change. */
    public int clientStateTicks;
    /**
     * Starts at -1, which matches no state, so the first client tick resets clientStateTicks.
     */
    public int clientLastState = -1;

    private static final String[] QUIPS = {
            "That was delicious. For me.",
            "Thanks for the snack! Same time tomorrow?",
            "*BUUURP* ...pardon me.",
            "Your pantry has been liberated.",
            "Don't look at me like that, you were going to eat it anyway.",
            "Mmm. Could've used more salt.",
            "Leftovers? There are no leftovers.",
            "I regret nothing. Except the pumpkin pie. No, not that either."
    };

    public GluttonySpirit(EntityType<? extends GluttonySpirit> type, Level level) {
        super(type, level);
        // Without collision the spirit can pass through blocks and into the host's head.
        noPhysics = true;
        setNoGravity(true);
        xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, FLOAT);
        builder.define(FEMALE, false);
        // 17 also serves as the fallback size when saved data has no "size" entry.
        builder.define(SIZE, 17);
        builder.define(HOST, -1);
    }

    public int state() {
        return entityData.get(STATE);
    }

    public boolean female() {
        return entityData.get(FEMALE);
    }

    public int size() {
        return entityData.get(SIZE);
    }

    /**
     * Every transition goes through here so that stateTicks restarts; the DIVE, EXIT and LEAVE
     * timeouts count from the moment the state is entered.
     */
    private void setState(int state) {
        entityData.set(STATE, state);
        stateTicks = 0;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        entityData.set(FEMALE, random.nextBoolean());
        // nextInt(6) gives 0 to 5, so the size falls in 15 to 20 inclusive.
        entityData.set(SIZE, 15 + random.nextInt(6));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public void tick() {
        // Set again before super.tick moves the entity, so movement keeps ignoring collisions.
        noPhysics = true;
        super.tick();
        if (level().isClientSide) {
            if (state() != clientLastState) {
                clientLastState = state();
                clientStateTicks = 0;
            }
            clientStateTicks++;

            // Wispy soul trail while visible (hidden inside the host entirely).
            if (state() != INSIDE && random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.SOUL,
                        getRandomX(0.5), getY() + 0.2 + random.nextDouble() * 0.4, getRandomZ(0.5),
                        0, 0.01, 0);
            }
            return;
        }
        // Counted only on the server; clients keep their own clientStateTicks.
        stateTicks++;

        ServerLevel level = (ServerLevel) level();
        // Resolved again from the synced id each tick; null when no host is set, the entity is not
        // loaded, or it is not a player.
        Player host = entityData.get(HOST) >= 0
                && level.getEntity(entityData.get(HOST)) instanceof Player p ? p : null;

        switch (state()) {
            case FLOAT -> {
                // Skips creative, spectator, dead and already-possessed players; of those strictly
                // within 32 blocks (squared distance under 1024), the closest one wins.
                Player target = level.players().stream()
                        .filter(p -> !p.isCreative() && !p.isSpectator() && p.isAlive()
                                && !Possession.isPossessed(p)
                                && p.distanceToSqr(this) < 32.0 * 32.0)
                        .min(Comparator.comparingDouble(p -> p.distanceToSqr(this)))
                        .orElse(null);
                if (target == null) {
                    // A zero target still damps: velocity halves each tick plus the bob, so the
                    // spirit settles and hovers.
                    drift(Vec3.ZERO, 0);
                    break;
                }
                // The mouth is estimated 0.15 below the eyes and compared with a point 60% up the
                // spirit's own bounding box.
                Vec3 mouth = target.getEyePosition().subtract(0, 0.15, 0);
                Vec3 to = mouth.subtract(position().add(0, getBbHeight() * 0.6, 0));
                // Because drift averages old and wanted velocity, speed from rest climbs 0.07,
                // 0.105, 0.1225 and approaches 0.14.
                drift(to, 0.14);
                lookAt(target, 30, 30);
                // tickCount % 40 plays the ambient sound every 2 seconds while hunting.
                if (tickCount % 40 == 0) {
                    playSound(SoundEvents.VEX_AMBIENT, 0.6F, 0.6F);
                }
                // Close enough to the face? Dive in.
                if (position().add(0, getBbHeight() * 0.6, 0).distanceTo(mouth) < 1.3
                        && target instanceof ServerPlayer sp) {
                    // HOST is written before the state change so the DIVE branch can resolve the
                    // host on the next tick.
                    entityData.set(HOST, sp.getId());
                    setState(DIVE);
                    level.playSound(null, sp.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                            SoundSource.HOSTILE, 1.2F, 0.6F);
                }
            }
            case DIVE -> {
                // A host that died or unloaded mid-dive sends the spirit straight to LEAVE,
                // skipping INSIDE and EXIT.
                if (!(host instanceof ServerPlayer sp) || !sp.isAlive()) {
                    setState(LEAVE);
                    break;
                }
                // Fly to the host's mouth.
                Vec3 mouth = sp.getEyePosition().add(sp.getLookAngle().scale(0.3))
                        .subtract(0, 0.15 + getBbHeight() * 0.5, 0);
                // Each tick covers 35% of the remaining gap; after the 18 DIVE ticks, 0.65^18,
                // about 0.04%, of the starting gap remains. The yaw of host + 180 turns it to face
                // the host.
                Vec3 at = position().lerp(mouth, 0.35);
                moveTo(at.x, at.y, at.z, sp.getYRot() + 180, 0);
                setDeltaMovement(Vec3.ZERO);
                // Invisibility and possession start together; isInvulnerableTo covers both DIVE
                // and INSIDE.
                if (stateTicks >= DIVE_TICKS) {
                    setState(INSIDE);
                    setInvisible(true);
                    Possession.start(sp, this);
                }
            }
            case INSIDE -> {
                // Losing the host while inside makes the spirit visible again and sends it to
                // LEAVE.
                if (!(host instanceof ServerPlayer sp) || !sp.isAlive()) {
                    setInvisible(false);
                    setState(LEAVE);
                    break;
                }
                // Stay with the host while possessing.
                moveTo(sp.getX(), sp.getY() + 0.5, sp.getZ());
                setDeltaMovement(Vec3.ZERO);
            }
            case EXIT -> {
                // Without a host the spirit stays put but still times out into LEAVE.
                if (host != null) {
                    // Exit animation: move out from the host's face along their look direction.
                    Vec3 out = host.getEyePosition().add(host.getLookAngle().scale(0.4 + stateTicks * 0.06))
                            .subtract(0, getBbHeight() * 0.5, 0);
                    moveTo(out.x, out.y, out.z, host.getYRot(), 0);
                }
                if (stateTicks >= EXIT_TICKS) {
                    setState(LEAVE);
                }
            }
            // Covers LEAVE and any unexpected state value: the spirit rises at up to 0.08 per
            // tick, then discards after LEAVE_TICKS.
            default -> {
                drift(new Vec3(0, 1.0, 0), 0.08);
                if (stateTicks >= LEAVE_TICKS) {
                    discard();
                }
            }
        }
    }

    /**
     * Directions shorter than 0.01 blocks count as zero, so nothing near zero gets normalized. The
     * new velocity averages the old one with the wanted one and adds a sine bob of up to 0.02
     * vertically.
     */
    private void drift(Vec3 toward, double speed) {
        Vec3 v = toward.lengthSqr() > 1.0e-4 ? toward.normalize().scale(speed) : Vec3.ZERO;
        double bob = Math.sin(tickCount * 0.15) * 0.02;
        setDeltaMovement(getDeltaMovement().scale(0.5).add(v.scale(0.5)).add(0, bob, 0));
        if (v.lengthSqr() > 1.0e-6) {
            // atan2(-x, z) in degrees gives yaw with 0 facing +Z, the convention entity rotation
            // uses; yaw only changes while actually moving.
            setYRot((float) (Math.atan2(-v.x, v.z) * 180.0 / Math.PI));
        }
        yBodyRot = getYRot();
    }

    /**
     * Starts the exit sequence; burps and sends a quip to players near the host.
     * @param early true if the spirit was driven out by diet pills
     */
    public void leave(@Nullable ServerPlayer host, boolean early) {
        // The exit starts even with no host, but then no sound or message is sent.
        setInvisible(false);
        setState(EXIT);
        if (host == null) {
            return;
        }
        ServerLevel level = host.serverLevel();
        level.playSound(null, host.blockPosition(), WeightSounds.BURP.get(),
                SoundSource.HOSTILE, 1.5F, 0.6F);
        String line = early ? "Ugh, DIET PILLS? I'm out of here."
                : QUIPS[random.nextInt(QUIPS.length)];
        MutableComponent msg =
                Component.literal("<Gluttony Spirit> " + line)
                        .withStyle(ChatFormatting.LIGHT_PURPLE);
        // Every player strictly within 32 blocks of the host receives the line, the host included.
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(host) < 32.0 * 32.0) {
                p.sendSystemMessage(msg);
            }
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only DIVE and INSIDE add invulnerability; in the other states the vanilla rules decide.
        return state() == INSIDE || state() == DIVE || super.isInvulnerableTo(source);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void registerGoals() {
        // Bespoke AI lives in tick(); no vanilla goals.
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Distance despawning is allowed only in FLOAT, so a spirit that is diving, inside,
        // exiting or leaving is not removed this way.
        return state() == FLOAT;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VEX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VEX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VEX_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only appearance is persisted; STATE and HOST fall back to their defaults on load.
        tag.putBoolean("female", female());
        tag.putInt("size", size());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(FEMALE, tag.getBoolean("female"));
        // A missing "female" key reads as false, and a missing "size" key falls back to 17.
        entityData.set(SIZE, tag.contains("size") ? tag.getInt("size") : 17);
    }
}
