/*
 * Runs weight-gated combat moves for each server player from a per-UUID State record that the tick
 * handler updates every tick. The tick handler tracks sneak presses and grounded sprint time,
 * which drive the hip check, the charge and the crush, and a landed crush calls crush. dodged
 * opens a short window in which the damage handler cancels hits from entities. The fall handler
 * reads the same crushing flag, and respawn or logout drop the record.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.SquashPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Weight-dependent combat moves:
 *
 *  Light (up to 5) — dodge with brief invulnerability.
 *  Mid (6-13) — hip check right after sprinting.
 *  10+ — charge: a sustained sprint plows through whatever is ahead.
 *  15+ — crush: sneak mid-air to slam down on what's below.
 */
public class Combat {

    public static final int DODGE_MAX = 5;
    public static final int HIP_MIN = 6, HIP_MAX = 13;
    public static final int CHARGE_MIN = 10, CRUSH_MIN = 15;
    public static final int CHARGE_TICKS = 40;
    public static final int DODGE_IFRAMES = 8;
    public static final int DODGE_COOLDOWN = 40;

    /**
     * Each int field holds a value of the player's tickCount. lastSprint starts at -100 so the
     * six-tick hip check window cannot be open on a fresh record, and dodgeUntil starts at -1 so
     * no tick of a new entity falls inside the dodge window.
     */
    private static final class State {
        boolean wasShift;
        int sprintTicks, lastSprint = -100;
        int hipReady;
        int dodgeUntil = -1, dodgeReady;
        boolean crushing;
    }

    /**
     * Entries are created lazily by state() and removed on respawn and on logout.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private static State state(ServerPlayer sp) {
        return STATES.computeIfAbsent(sp.getUUID(), k -> new State());
    }

    // ---- Dodge: light players only; i-frames then a cooldown ----

    public static void dodged(ServerPlayer sp) {
        State s = state(sp);
        // A rejected dodge changes nothing, so asking again during the cooldown does not extend
        // it.
        if (WeightCapability.getWeightLevel(sp) > DODGE_MAX || sp.tickCount < s.dodgeReady) {
            return;
        }
        s.dodgeReady = sp.tickCount + DODGE_COOLDOWN;
        // Example: a dodge at tick 100 sets dodgeReady to 140 and dodgeUntil to 108. Because
        // onHurt compares with <=, hits on ticks 100 through 108 are cancelled, which is nine
        // ticks.
        s.dodgeUntil = sp.tickCount + DODGE_IFRAMES;
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    @SubscribeEvent
    public void onHurt(LivingIncomingDamageEvent e) {
        // During the dodge window, hits that have an attacking entity are cancelled.
        if (e.getEntity() instanceof ServerPlayer sp
                && (Object) STATES.get(sp.getUUID()) instanceof State s
                && sp.tickCount <= s.dodgeUntil && e.getSource().getEntity() != null) {
            e.setCanceled(true);
        }
    }

    // ---- Hip check, charge and crush ----

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.isSpectator() || sp.isPassenger()) return;
        State s = state(sp);
        int weight = WeightCapability.getWeightLevel(sp);
        ServerLevel level = sp.serverLevel();
        boolean shift = sp.isShiftKeyDown();
        // This is true only on the first tick the sneak key is held, so holding it down fires the
        // hip check or the crush once.
        boolean shiftPressed = shift && !s.wasShift;
        s.wasShift = shift;

        // Sprinting in mid-air neither adds to nor clears the count, so a jump during a sprint
        // keeps the charge building. lastSprint only moves on grounded ticks.
        if (sp.isSprinting() && sp.onGround()) {
            s.sprintTicks++;
            s.lastSprint = sp.tickCount;
        } else if (!sp.isSprinting()) {
            s.sprintTicks = 0;
        }

        // Hip check: sneak within six ticks of sprinting.
        if (shiftPressed && weight >= HIP_MIN && weight <= HIP_MAX && sp.onGround()
                && sp.tickCount - s.lastSprint <= 6 && sp.tickCount >= s.hipReady) {
            LivingEntity target = nearest(sp, 2.2);
            if (target != null) {
                // The 30-tick cooldown starts only when a target was found, so a miss costs
                // nothing.
                s.hipReady = sp.tickCount + 30;
                // This is the horizontal unit vector from the player to the target. Knockback is
                // given its negation so the target is pushed along it, away from the player.
                Vec3 side = target.position().subtract(sp.position())
                        .multiply(1, 0, 1).normalize();
                // At weight 10 this deals 3.5 damage with knockback strength 2.1.
                target.hurt(sp.damageSources().playerAttack(sp), 2f + weight * 0.15f);
                target.knockback(1.6f + weight * 0.05f, -side.x, -side.z);
                level.playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                        SoundSource.PLAYERS, 1f, 0.7f);
                level.playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
                        SoundSource.PLAYERS, 0.8f, 0.6f);
                if (!target.isAlive()) {
                    WeightAdvancements.grant(sp, "hip_hop");
                }
            }
        }

        // Charge: after a sustained sprint, plow whatever is in the lane.
        if (weight >= CHARGE_MIN && s.sprintTicks >= CHARGE_TICKS) {
            // The count passes exactly 40 only once per build-up, so the announcement plays a
            // single time.
            if (s.sprintTicks == CHARGE_TICKS) {
                level.playSound(null, sp.blockPosition(), SoundEvents.RAVAGER_STEP,
                        SoundSource.PLAYERS, 1f, 1.2f);
                sp.displayClientMessage(Component.literal("Full steam ahead!"), true);
            }
            if (sp.tickCount % 3 == 0) {
                level.sendParticles(ParticleTypes.CLOUD, sp.getX(), sp.getY() + 0.3,
                        sp.getZ(), 2, 0.3, 0.1, 0.3, 0.02);
            }
            Vec3 ahead = sp.getLookAngle().multiply(1, 0, 1).normalize();
            // The search box is the player's box moved 0.6 blocks along the horizontal look
            // direction and grown by 0.2, so it takes in anything just ahead.
            List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class,
                    sp.getBoundingBox().move(ahead.scale(0.6)).inflate(0.2),
                    entity -> entity != sp && entity.isAlive() && !entity.isSpectator());
            if (!hit.isEmpty()) {
                for (LivingEntity t : hit) {
                    // At weight 10 each target takes 6 damage and knockback strength 2.7 along the
                    // charge direction.
                    t.hurt(sp.damageSources().playerAttack(sp), 3f + weight * 0.3f);
                    t.knockback(2.2f + weight * 0.05f, -ahead.x, -ahead.z);
                    t.push(0, 0.35, 0); // launch upward
                }
                level.playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                        SoundSource.PLAYERS, 1.2f, 0.5f);
                WeightNetwork.sendImpact(sp, ImpactPacket.BIG_CRIT);
                // Clearing the count ends the charge, and another 40 grounded sprint ticks are
                // needed before the next one.
                s.sprintTicks = 0;
            } else if (Squeeze.pressingAhead(sp) && wallTwoHigh(sp)) {
                // Charging into a wall two blocks high stuns the player.
                s.sprintTicks = 0;
                sp.setSprinting(false);
                sp.hurt(sp.damageSources().flyIntoWall(), 1f);
                sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 4, false, false, false));
                sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, false, false, false));
                level.playSound(null, sp.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5f, 0.6f);
                sp.displayClientMessage(Component.literal("*BONK*"), true);
                WeightNetwork.sendImpact(sp, ImpactPacket.BIG_CRIT);
                Expression.blush(sp, 1, "bonk");
                WeightAdvancements.grant(sp, "unstoppable");
            }
        }

        // Crush: sneak mid-air to slam down.
        if (weight >= CRUSH_MIN) {
            // The crushing flag keeps a second press in mid-air from starting the slam again.
            if (shiftPressed && !sp.onGround() && !sp.isInWater() && !sp.onClimbable()
                    && !sp.getAbilities().flying && !sp.isFallFlying() && !s.crushing) {
                s.crushing = true;
                // Horizontal speed drops to 30% and vertical speed is set to -1.1. hurtMarked
                // makes the server send the new velocity to the client.
                sp.setDeltaMovement(sp.getDeltaMovement().x * 0.3, -1.1, sp.getDeltaMovement().z * 0.3);
                sp.hurtMarked = true;
                level.playSound(null, sp.blockPosition(), SoundEvents.PHANTOM_SWOOP,
                        SoundSource.PLAYERS, 0.8f, 0.6f);
            }
            // The trigger requires being off the ground, so a landing is always found on a later
            // tick than the trigger.
            if (s.crushing && (sp.onGround() || sp.isInWater())) {
                s.crushing = false;
                crush(sp, weight);
            }
        } else {
            // Falling below weight 15 mid-slam cancels it, and no crush is applied on landing.
            s.crushing = false;
        }
    }

    private static void crush(ServerPlayer sp, int weight) {
        ServerLevel level = sp.serverLevel();
        // Hits living entities within 0.9 blocks horizontally and 0.6 vertically of the player's
        // box. At weight 15 each takes 10 damage.
        List<LivingEntity> under = level.getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(0.9, 0.6, 0.9),
                entity -> entity != sp && entity.isAlive());
        int[] ids = new int[under.size()];
        for (int i = 0; i < ids.length; i++) {
            LivingEntity t = under.get(i);
            t.hurt(sp.damageSources().playerAttack(sp), 4f + weight * 0.4f);
            ids[i] = t.getId();
        }
        // The squash packet goes to the player and to everyone tracking them, and only when at
        // least one entity was hit.
        if (ids.length > 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new SquashPacket(ids));
        }
        if (ids.length >= 3) WeightAdvancements.grant(sp, "cannonball");
        level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_BIG_FALL,
                SoundSource.PLAYERS, 1.4f, 0.5f);
        // Dust particles use the block the player stands on and are skipped when that block is
        // air.
        BlockState below = level.getBlockState(sp.getOnPos());
        if (!below.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, below),
                    sp.getX(), sp.getY() + 0.1, sp.getZ(), 30, 0.6, 0.05, 0.6, 0.15);
        }
        WeightNetwork.sendImpact(sp, ImpactPacket.BUTT_SLAM);
    }

    /**
     * Checks the block in front of the feet and the one above it, along the player's cardinal
     * facing. Both need a non-empty collision shape, so a one-block step does not bonk.
     */
    private static boolean wallTwoHigh(ServerPlayer sp) {
        Direction dir = sp.getDirection();
        BlockPos feet = sp.blockPosition().relative(dir);
        Level level = sp.level();
        return !level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && !level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
    }

    /**
     * The cube-shaped entity search is narrowed by squared distance. The comparison is strict, so
     * an entity exactly at range is skipped, and the closest living non-spectator wins.
     */
    private static LivingEntity nearest(ServerPlayer sp, double range) {
        LivingEntity best = null;
        double bestD = range * range;
        for (LivingEntity t : sp.level().getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(range),
                entity -> entity != sp && entity.isAlive() && !entity.isSpectator())) {
            double d = t.distanceToSqr(sp);
            if (d < bestD) { bestD = d; best = t; }
        }
        return best;
    }

    @SubscribeEvent
    public void onFall(LivingFallEvent e) {
        // A crushing player takes only a quarter of the fall damage.
        if (e.getEntity() instanceof ServerPlayer sp
                && (Object) STATES.get(sp.getUUID()) instanceof State s && s.crushing) {
            // The crushing flag is still set here only if the fall event arrives before the tick
            // handler clears it on landing.
            e.setDamageMultiplier(0.25f);
        }
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // The respawned entity's tick counter starts again at zero, so the old tick marks no longer apply.
        STATES.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // This drops the record so the map does not keep entries for players who have left. A
        // returning player starts with a fresh record.
        STATES.remove(e.getEntity().getUUID());
    }
}
