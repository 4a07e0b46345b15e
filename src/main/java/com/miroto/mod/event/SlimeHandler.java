/*
 * Runs the small-slime attack cycle on the server. Each slime tick either follows a leap in
 * flight, grabbing the target when the slime's box touches a small box around their eyes, or
 * sometimes launches a new leap from a grounded slime within 3.5 blocks of its player target. A
 * grab turns off the slime's AI and records it in a static map keyed by player UUID. Each player
 * tick then pins the slime before the face until the timer runs out and swallow discards it. Leap
 * state sits in per-instance maps keyed by entity ID; damage from the holding slime is cancelled,
 * and death, changing level or logging out release the grab.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Small-slime hostility, server side. Small slimes (size 2 or less, not magma cubes) leap at
 * their target's face; a hit grabs the player, and when the grab runs out the slime is swallowed,
 * adding weight and nausea and sometimes dropping a slime ball.
 */
public class SlimeHandler {
    /**
     * Grab length; each mash call takes 4 ticks off, so the swallow comes sooner, and 15 calls use
     * up a full grab.
     */
    public static final int STRUGGLE_TICKS = 60;

    /** Length of the nausea after swallowing a slime. */
    public static final int NAUSEA_TICKS = 160;

    /** How long after a leap starts a face hit still grabs. */
    private static final int LEAP_WINDOW = 20;

    /**
     * Ticks after a leap starts before the same slime may leap again.
     */
    private static final int LEAP_COOLDOWN = 200;

    /**
     * The target player and the last tick on which a face hit still grabs.
     */
    private record Leap(UUID target, long until) {
    }

    /**
     * The holding slime and the tick on which it is swallowed.
     */
    private record Grab(Slime slime, long until) {
    }

    private final Map<Integer, Leap> leaps = new HashMap<>();
    private final Map<Integer, Long> leapCooldown = new HashMap<>();

    /** player → the slime holding them. */
    private static final Map<UUID, Grab> grabs = new HashMap<>();

    /**
     * MagmaCube extends Slime, so it is excluded explicitly; only sizes up to 2 count.
     */
    private static boolean small(Entity e) {
        return e instanceof Slime s && !(e instanceof MagmaCube) && s.getSize() <= 2;
    }

    @SubscribeEvent
    public void onSlimeTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Slime slime) || slime.level().isClientSide || !small(slime)) return;
        ServerLevel level = (ServerLevel) slime.level();
        long now = level.getGameTime();

        // -- an in-flight leap: check for a face hit --
        Leap leap = leaps.get(slime.getId());
        if (leap != null) {
            // When the window has passed or the slime has died, the leap is dropped and the slime
            // waits out its cooldown.
            if (now > leap.until() || !slime.isAlive()) {
                leaps.remove(slime.getId());
                return;
            }
            // A player already held by a slime cannot be grabbed again; the leap then stays
            // tracked until its window ends.
            if (level.getPlayerByUUID(leap.target()) instanceof ServerPlayer sp
                    && !grabs.containsKey(sp.getUUID())) {
                // A 0.9-block cube centered on the eyes.
                AABB face = new AABB(sp.getEyePosition(), sp.getEyePosition()).inflate(0.45);
                if (slime.getBoundingBox().intersects(face)) {
                    leaps.remove(slime.getId());
                    grab(sp, slime, now);
                }
            }
            // While a leap is tracked, no new leap is considered.
            return;
        }

        if (!(slime.getTarget() instanceof ServerPlayer sp) || sp.isCreative() || sp.isSpectator()) return;
        if (!slime.onGround() || grabs.containsKey(sp.getUUID()) || slime.distanceTo(sp) > 3.5) return;
        // The cooldown defaults to 0, so a first leap is allowed at once; after that, each
        // eligible tick has a 1 in 50 chance.
        if (now < leapCooldown.getOrDefault(slime.getId(), 0L) || slime.getRandom().nextInt(50) != 0) return;

        leapCooldown.put(slime.getId(), now + LEAP_COOLDOWN);
        // Offset from the slime's mid-height to the target's eyes.
        Vec3 to = sp.getEyePosition().subtract(slime.position().add(0, slime.getBbHeight() / 2, 0));
        // Horizontal speed is 0.25 plus 0.2 per block of distance, capped at 0.7: 2 blocks gives
        // 0.65, and 3 blocks reaches the cap.
        Vec3 h = new Vec3(to.x, 0, to.z).normalize().scale(Math.min(0.7, 0.25 + to.horizontalDistance() * 0.2));
        // Vertical speed is 0.42 plus 0.12 per block that the eyes sit above the slime's middle; 1
        // block gives 0.54.
        slime.setDeltaMovement(h.x, 0.42 + Math.max(0, to.y) * 0.12, h.z);
        slime.hurtMarked = true;
        level.playSound(null, slime.blockPosition(), SoundEvents.SLIME_JUMP, SoundSource.HOSTILE, 1.0F, 1.3F);
        leaps.put(slime.getId(), new Leap(sp.getUUID(), now + LEAP_WINDOW));
    }

    private static void grab(ServerPlayer sp, Slime slime, long now) {
        // With AI off, the slime neither moves nor attacks on its own while the player tick
        // positions it.
        slime.setNoAi(true);
        grabs.put(sp.getUUID(), new Grab(slime, now + STRUGGLE_TICKS));
        // Slowness level III for the whole grab, with particles and icon hidden.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, STRUGGLE_TICKS, 2, false, false, false));
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2F, 0.7F);
        WeightNetwork.sendImpact(sp, ImpactPacket.SLIME_GRAB);
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Grab g = grabs.get(sp.getUUID());
        if (g == null) return;
        Slime slime = g.slime();
        // The grab is released on either death or a change of level; AI is only restored on a
        // living slime, and SLIME_FREE tells the client.
        if (!slime.isAlive() || !sp.isAlive() || slime.level() != sp.level()) {
            grabs.remove(sp.getUUID());
            if (slime.isAlive()) slime.setNoAi(false);
            WeightNetwork.sendImpact(sp, ImpactPacket.SLIME_FREE);
            return;
        }

        // The slime covers their face: held just in front of the eyes.
        Vec3 look = sp.getLookAngle();
        // Placed 0.4 blocks ahead along the horizontal look direction, and lowered by half the
        // slime's height plus 0.05 so it sits over the eyes.
        Vec3 at = sp.getEyePosition().add(look.x * 0.4, -slime.getBbHeight() / 2 - 0.05, look.z * 0.4);
        // Adding 180 to the yaw turns the slime to face the player.
        slime.moveTo(at.x, at.y, at.z, sp.getYRot() + 180, 0);
        slime.setDeltaMovement(Vec3.ZERO);

        long now = sp.level().getGameTime();
        if (now % 10 == 0) {
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.8F, 0.6F);
        }
        // Uses >= because mash can move the end tick into the past, which makes the swallow happen
        // on the next tick.
        if (now >= g.until()) swallow(sp, slime);
    }

    private static void swallow(ServerPlayer sp, Slime slime) {
        grabs.remove(sp.getUUID());
        // The slime is discarded rather than killed, so it leaves no death drops and never gets
        // its AI back.
        slime.discard();
        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.2F, 0.5F);
        WeightEventHandler.changeWeight(sp, 1);
        sp.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NAUSEA_TICKS, 0, false, true));
        // Sometimes a slime ball squirts out in front of the player.
        if (sp.getRandom().nextFloat() < 0.3F) {
            Vec3 look = sp.getLookAngle();
            ItemEntity ball = new ItemEntity(level, sp.getX() + look.x * 0.5, sp.getEyeY() - 0.2, sp.getZ() + look.z * 0.5, new ItemStack(Items.SLIME_BALL));
            ball.setDeltaMovement(look.x * 0.3, 0.15, look.z * 0.3);
            // A 20-tick pickup delay lets the ball fly off before the player can collect it.
            ball.setPickUpDelay(20);
            level.addFreshEntity(ball);
        }
        WeightNetwork.sendImpact(sp, ImpactPacket.SLIME_SWALLOW);
        WeightAdvancements.grant(sp, "slime");
    }

    /** Struggle input from the client: shortens the grab. */
    public static void mash(ServerPlayer sp) {
        Grab g = grabs.get(sp.getUUID());
        // Grab is immutable, so a new record with an end tick 4 earlier replaces it; calls made
        // while not grabbed are ignored.
        if (g != null) grabs.put(sp.getUUID(), new Grab(g.slime(), g.until() - 4));
    }

    /** The slime cannot hurt the player it holds. */
    @SubscribeEvent
    public void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            Grab g = grabs.get(sp.getUUID());
            // Only damage whose source entity is the holding slime is cancelled; other damage
            // still applies.
            if (g != null && event.getSource().getEntity() == g.slime()) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout releases the grab without a swallow and gives a living slime its AI back.
        Grab g = grabs.remove(event.getEntity().getUUID());
        if (g != null && g.slime().isAlive()) g.slime().setNoAi(false);
    }
}
