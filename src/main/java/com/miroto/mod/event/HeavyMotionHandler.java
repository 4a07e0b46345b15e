package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The big, clumsy things a heavy body can do: shrugging off a projectile, rolling
 * instead of walking, and belly-flopping into water with a splash that shoves
 * everything nearby away.
 *
 * All of it is gated on the player's weight level.
 */
public class HeavyMotionHandler {

    /** The first weight level at which projectiles can be deflected. */
    public static final int ARMOUR_WEIGHT = 15;
    /** The first weight level at which rolling is possible. */
    public static final int ROLL_WEIGHT = 20;
    /** The first weight level at which a high enough drop into water becomes a belly-flop. */
    public static final int FLOP_WEIGHT = 10;
    /**
     * Minimum drop in blocks, from peak to water, for a belly-flop.
     */
    public static final float FLOP_HEIGHT = 4.0F;
    /** Slowness duration in ticks after a roll ends. */
    private static final int DIZZY_TICKS = 40;

    // Server-side state.
    private static final Set<UUID> rolling = new HashSet<>();
    /** entity id, game tick until which it can't be rolled over again. */
    private final Map<Integer, Long> rollHitCooldown = new HashMap<>();
    /** highest Y reached since last touching the ground. */
    private final Map<UUID, Double> peakY = new HashMap<>();
    /** whether the player was in water on the previous tick. */
    private final Map<UUID, Boolean> wasInWater = new HashMap<>();

    // --- Projectile deflection --------------------------------------------------

    @SubscribeEvent
    public void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(event.getSource().getDirectEntity() instanceof Projectile proj)) return;

        int weight = WeightCapability.getWeightLevel(sp);
        if (weight < ARMOUR_WEIGHT) return;

        // Only shots from the front, at body height, are deflectable; a shot in the
        // back lands the way shots land.
        Vec3 to = proj.position().subtract(sp.position());
        Vec3 facing = Vec3.directionFromRotation(0.0F, sp.yBodyRot);
        double height = proj.getY() - sp.getY();
        // A dot of at least 0.3 means within about 72° of the body's facing; height is measured
        // from the feet, so 0.5 to 1.5 blocks up.
        if (facing.dot(new Vec3(to.x, 0.0, to.z).normalize()) < 0.3 || height < 0.5 || height > 1.5) {
            return;
        }
        // Reaches 1.0 or more from weight 30 on, so every qualifying shot is deflected there,
        // since nextFloat never returns 1.
        float chance = 0.15F + 0.06F * (weight - ARMOUR_WEIGHT); // 27% at 17, 45% at 20
        if (sp.getRandom().nextFloat() >= chance) return;

        // Cancelling drops the damage entirely.
        event.setCanceled(true);
        Vec3 v = proj.getDeltaMovement();
        // Reflects the horizontal motion at 35% strength, adds a nudge along the facing, and
        // always sends it upward.
        proj.setDeltaMovement(-v.x * 0.35 + facing.x * 0.2, Math.abs(v.y) * 0.3 + 0.2,
                -v.z * 0.35 + facing.z * 0.2);
        // Marks the projectile so its new motion is sent to clients.
        proj.hurtMarked = true;

        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.getX(), sp.getY() + 1, sp.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.2F, 1.8F);
        level.sendParticles(ParticleTypes.CRIT, proj.getX(), proj.getY(), proj.getZ(),
                6, 0.1, 0.1, 0.1, 0.2);
        WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_BOING);
    }

    // --- Roll -------------------------------------------------------------------

    public static boolean isRolling(Player p) { return rolling.contains(p.getUUID()); }

    public static void startRoll(ServerPlayer sp) {
        if (WeightCapability.getWeightLevel(sp) < ROLL_WEIGHT
                || sp.isPassenger() || !rolling.add(sp.getUUID())) return;
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 1.2F, 0.5F);
        WeightNetwork.sendImpact(sp, ImpactPacket.ROLL_START);
        com.miroto.mod.WeightAdvancements.grant(sp, "roll");
    }

    public static void stopRoll(ServerPlayer sp) {
        // Players who were not rolling get no dizziness.
        if (!rolling.remove(sp.getUUID())) return;
        // Getting up from a roll always leaves the player dizzy.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DIZZY_TICKS, 3, false, false, false));
        sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, DIZZY_TICKS + 20, 0, false, false, false));
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_BIG_FALL,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        WeightNetwork.sendImpact(sp, ImpactPacket.ROLL_STOP);
    }

    private void tickRoll(ServerPlayer sp) {
        if (WeightCapability.getWeightLevel(sp) < ROLL_WEIGHT
                || sp.isInWater() || sp.isPassenger()) {
            // In the water the roll ends and the swim takes over
            stopRoll(sp);
            return;
        }
        ServerLevel level = sp.serverLevel();
        long now = level.getGameTime();
        if (now % 8 == 0 && sp.onGround()) {
            level.playSound(null, sp.blockPosition(), SoundEvents.GRAVEL_STEP,
                    SoundSource.PLAYERS, 1.0F, 0.5F);
        }

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(0.3),
                target -> target != sp && target.isAlive())) {
            if (now < rollHitCooldown.getOrDefault(e.getId(), 0L)) continue;
            // Each entity can be hit at most once per 15 ticks while the roll overlaps it.
            rollHitCooldown.put(e.getId(), now + 15);
            Vec3 away = new Vec3(e.getX() - sp.getX(), 0.0, e.getZ() - sp.getZ());
            // Other players are shoved only, not hurt.
            if (!(e instanceof Player)) {
                e.hurt(sp.damageSources().playerAttack(sp), 2.0F);
            }
            // knockback pushes opposite to the given vector, so the negated offset sends the
            // entity away from the roller.
            e.knockback(1.0, -away.x, -away.z);
            e.push(0.0, 0.3, 0.0);
            level.playSound(null, e.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0F, 0.7F);
        }
    }

    // --- Belly-flop -------------------------------------------------------------

    /**
     * Keeps a running peak of the player's height while airborne and reads the drop
     * out once, on the tick the player enters water.
     */
    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The roll is ticked before water tracking, so entering water ends the roll on the same
        // tick the flop check runs.
        if (rolling.contains(sp.getUUID())) tickRoll(sp);

        UUID id = sp.getUUID();
        boolean inWater = sp.isInWater();
        // Defaults to true so that a player whose first tracked tick is already in water (just
        // logged in or respawned) does not count as entering it.
        boolean entered = inWater && !wasInWater.getOrDefault(id, true);
        wasInWater.put(id, inWater);

        if (sp.onGround() || inWater || sp.onClimbable() || sp.isFallFlying()
                || sp.getAbilities().flying) {
            if (!entered) {
                peakY.put(id, sp.getY());
            } // else: the peak stands so it can be read below
        } else {
            peakY.merge(id, sp.getY(), Math::max);
        }

        // The drop is read only on the entering tick; with no recorded peak it comes out as 0 and
        // nothing happens.
        float fell = entered ? (float) (peakY.getOrDefault(id, sp.getY()) - sp.getY()) : 0.0F;
        // The peak is reset before the sneak, spectator and weight checks, so a skipped entry
        // still uses up the fall.
        if (entered) peakY.put(id, sp.getY()); // the contact has been consumed
        if (!entered || fell < FLOP_HEIGHT) return;
        if (sp.isShiftKeyDown() || sp.isSpectator()) return; // sneaking avoids the flop
        int weight = WeightCapability.getWeightLevel(sp);
        if (weight < FLOP_WEIGHT) return;

        bellyFlop(sp, weight, fell);
    }

    private static void bellyFlop(ServerPlayer sp, int weight, float fell) {
        ServerLevel level = sp.serverLevel();
        // Power grows with weight and fall height, capped at 2.5; the radius follows it
        float power = Math.min(2.5F, weight / 20.0F * (0.6F + fell / 12.0F));
        double radius = 2.5 + 3.5 * power;

        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.GENERIC_SPLASH,
                SoundSource.PLAYERS, 2.5F, 0.5F);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
                SoundSource.PLAYERS, 2.0F, 0.6F);

        // The box is a square around the block position with ±2 vertical reach; the distance check
        // below trims it to a circle.
        for (Entity e : level.getEntities(sp, new AABB(sp.blockPosition())
                .inflate(radius, 2.0, radius))) {
            // Only living entities and dropped items get pushed
            if (!(e instanceof LivingEntity) && !(e instanceof ItemEntity)) continue;
            Vec3 away = new Vec3(e.getX() - sp.getX(), 0.0, e.getZ() - sp.getZ());
            double d = away.length();
            // Skipping near-zero distances keeps the normalising division below from dividing by
            // zero.
            if (d > radius || d < 0.001) continue;
            // Horizontal push runs from 1.3 at the centre down to 0.5 at the edge of the radius.
            Vec3 push = away.scale(1.0 / d).scale(0.5 + 0.8 * (1.0 - d / radius));
            e.push(push.x, 0.3, push.z);
            e.hurtMarked = true;
        }

        // Put out fire nearby.
        int r = (int) Math.ceil(radius);
        // Clears fire from one block below to three above, across the whole rounded-up radius.
        for (BlockPos p : BlockPos.betweenClosed(sp.blockPosition().offset(-r, -1, -r),
                sp.blockPosition().offset(r, 3, r))) {
            if (level.getBlockState(p).is(BlockTags.FIRE)) {
                level.removeBlock(p, false);
            }
        }

        // A very high flop still hurts a little.
        if (fell > 14.0F) sp.hurt(sp.damageSources().fall(), 2.0F);

        WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_FLOP);
        com.miroto.mod.WeightAdvancements.grant(sp, "belly_flop");
        MiroTo.LOGGER.debug("MiroTo: {} belly-flopped from {} blocks", sp.getName().getString(), fell);
    }

    /** Drops the player's rolling and fall-tracking state on logout. */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        rolling.remove(id);
        peakY.remove(id);
        wasInWater.remove(id);
    }
}
