/*
 * A stationary, indestructible mob pinned above a lamp position that is held in synced entity data
 * and saved with the entity. Each tick, on both sides, it snaps back to the lamp and turns toward
 * the nearest player or a genie of the other kind. Clients then only spawn particles. The server
 * checks that the lamp's block entity still exists, counts ticks with no player near, and starts
 * rival banter through GenieTalk. vanish() is the single removal path and also unlinks the lamp.
 * MagicLampBlock creates genies with the four-argument constructor, and the entity type and save
 * loading use the two-argument one.
 */
package com.miroto.mod.genie;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A genie bound to a magic lamp. It hovers above the lamp, cannot be hurt or pushed, turns toward the
 * nearest player or a rival genie, and vanishes when its lamp is gone or no player has been near for a while.
 */
public class Genie extends Mob {

    /**
     * Synced so that clients pin the genie and place lamp particles at the same position the
     * server uses. It is BlockPos.ZERO until the summoning constructor or save loading sets it.
     */
    private static final EntityDataAccessor<BlockPos> LAMP =
            SynchedEntityData.defineId(Genie.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Selects between the two genie kinds. rival() treats any genie with the opposite value as an
     * opponent.
     */
    private static final EntityDataAccessor<Boolean> FIT =
            SynchedEntityData.defineId(Genie.class, EntityDataSerializers.BOOLEAN);

    /**
     * Used to inflate the genie's bounding box on every side, so the search is a box roughly 33
     * blocks across, not a sphere.
     */
    public static final double RIVAL_RANGE = 16D;
    /**
     * Server-tick countdown to the next banter line, counted only while a rival exists. The first
     * line comes after 100 ticks, and later gaps are 240 to 439 ticks.
     */
    private int bicker = 100;
    /** Hover height above the lamp, in blocks. */
    public static final double HOVER = 1.15D;
    /**
     * Consecutive server ticks with no player within 12 blocks. It resets to 0 as soon as one
     * appears.
     */
    private int alone;

    /**
     * Entity-type factory constructor. It makes the genie gravity-free, collision-free,
     * invulnerable and persistent, but leaves the lamp and kind at their synced defaults.
     */
    public Genie(EntityType<? extends Genie> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noPhysics = true;
        setInvulnerable(true);
        setPersistenceRequired();
    }

    /**
     * Centres the genie on the lamp block and raises it HOVER above the block's base. For example,
     * a lamp at (10, 64, -3) gives (10.5, 65.15, -2.5). Adding 180 to the summoner's yaw makes it
     * start out facing them.
     */
    public Genie(ServerLevel level, BlockPos lamp, ServerPlayer summoner, boolean fitness) {
        this(GenieContent.GENIE.get(), level);
        this.entityData.set(LAMP, lamp);
        this.entityData.set(FIT, fitness);
        moveTo(lamp.getX() + 0.5, lamp.getY() + HOVER, lamp.getZ() + 0.5, summoner.getYRot() + 180F, 0F);
        // Body and head yaw are copied from the entity yaw, so all three agree from the first
        // tick.
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    /**
     * Registered through GenieContent.init. Zero movement speed keeps the AI from walking it, and
     * the health value never drops because hurt rejects damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100D)
                .add(Attributes.MOVEMENT_SPEED, 0D);
    }

    public BlockPos lamp() { return this.entityData.get(LAMP); }

    public boolean fitness() { return this.entityData.get(FIT); }

    /** A living genie of the other kind within {@link #RIVAL_RANGE}, or null if there is none. */
    public Genie rival() {
        // The predicate excludes the genie itself, which shares its own kind. If several rivals
        // are in range, whichever the level query lists first is returned.
        return level().getEntitiesOfClass(Genie.class, getBoundingBox().inflate(RIVAL_RANGE),
                g -> g.fitness() != fitness() && g.isAlive()).stream().findFirst().orElse(null);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults must be defined here before the constructor or save loading can call set on
        // these accessors.
        builder.define(LAMP, BlockPos.ZERO);
        builder.define(FIT, false);
    }

    @Override
    public void tick() {
        super.tick();
        BlockPos lamp = lamp();
        // The position is rewritten from the lamp every tick and motion is zeroed, so nothing can
        // drift the genie away from its lamp.
        setPos(lamp.getX() + 0.5, lamp.getY() + HOVER, lamp.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        Player near = level().getNearestPlayer(this, 12D);
        Genie rival = rival();
        // The rival is watched only when one exists and the nearest player is absent or more than
        // 3 blocks away (9 is 3 squared). For example, a player 5 blocks off (distance squared 25)
        // loses to a rival, while a player 2 blocks off (4) keeps the genie's attention.
        Entity look = (rival != null && (near == null || near.distanceToSqr(this) > 9D))
                ? rival : near;
        if (look != null) {
            double dx = look.getX() - getX();
            double dz = look.getZ() - getZ();
            // atan2 measures the angle from +X, but Minecraft yaw 0 faces +Z, hence the 90 degree
            // shift. A target straight along +Z gives dx=0 and dz=1, so atan2 is 90 degrees and
            // the yaw is 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90D);
            setYRot(yaw);
            this.yHeadRot = yaw;
            this.yBodyRot = yaw;
            getLookControl().setLookAt(look, 30F, 30F);
        }
        // Clients only draw particles and return here, so the lamp check, the timers and the
        // banter run on the server alone. Angry particles appear on about 1 tick in 12 with a
        // rival, sparkles in a 1.4-wide by 2.2-tall column on 1 in 3, and lamp smoke on 1 in 4.
        if (level().isClientSide) {
            if (rival != null && random.nextInt(12) == 0) {
                level().addParticle(ParticleTypes.ANGRY_VILLAGER,
                        getX(), getY() + 2.6D, getZ(), 0D, 0D, 0D);
            }
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        getX() + (random.nextDouble() - 0.5) * 1.4D,
                        getY() + random.nextDouble() * 2.2D,
                        getZ() + (random.nextDouble() - 0.5) * 1.4D, 0D, 0.01D, 0D);
            }
            if (random.nextInt(4) == 0) {
                level().addParticle(ParticleTypes.WITCH,
                        lamp.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3, lamp.getY() + 0.5,
                        lamp.getZ() + 0.5, 0D, 0.05D, 0D);
            }
            return;
        }
        // A lamp that has been broken or replaced by another block leaves no lamp block entity, so
        // the genie removes itself.
        if (!(level().getBlockEntity(lamp) instanceof MagicLampBlockEntity)) {
            vanish();
            return;
        }
        alone = near == null ? alone + 1 : 0;
        // Only the non-fitness genie of a pair runs the countdown. Both genies tick, so this gives
        // one banter schedule per pair instead of two.
        if (rival != null && !fitness()) {
            if (--bicker <= 0) {
                bicker = 240 + random.nextInt(200);
                GenieTalk.bicker((ServerLevel) level(), this, rival);
            }
        }
        // Vanishes after 601 consecutive ticks with no player within 12 blocks.
        if (alone > 600) vanish();
    }

    /** Removes the genie with particles and a sound, and unlinks it from its lamp. */
    public void vanish() {
        // Effects and unlinking happen only on the server. The unlink lets the next use of the
        // lamp summon a fresh genie.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1D, getZ(), 40, 0.4, 0.8, 0.4, 0.05D);
            sl.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                    SoundSource.NEUTRAL, 1F, 1.2F);
            // Skipped when the lamp block entity is already gone, as in the check inside tick.
            if (sl.getBlockEntity(lamp()) instanceof MagicLampBlockEntity lampBe) {
                lampBe.setGenie(null);
            }
        }
        discard();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The dialogue opens only for a server player. sidedSuccess reports success on the client
        // and consume on the server, so the interaction stops here on both sides.
        if (player instanceof ServerPlayer sp) GenieTalk.open(sp, this);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void doPush(Entity entity) {}

    @Override
    public boolean removeWhenFarAway(double distSq) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The lamp position is stored as one packed long. readAdditionalSaveData unpacks it with
        // the matching BlockPos.of.
        tag.putLong("lamp", lamp().asLong());
        tag.putBoolean("fitness", fitness());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without these keys reads as 0 and false, which gives the origin position and the
        // non-fitness kind. Without a lamp there, the next server tick makes the genie vanish.
        entityData.set(LAMP, BlockPos.of(tag.getLong("lamp")));
        entityData.set(FIT, tag.getBoolean("fitness"));
    }
}
