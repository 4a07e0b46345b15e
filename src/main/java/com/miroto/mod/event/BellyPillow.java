package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Belly pillow: while a heavy player lies down, another player can right-click them with an
 * empty hand to rest their head on the belly (riding the carrier).
 *
 * - the rester gets regeneration; the carrier shows hearts and makes occasional belly sounds.
 * - if the carrier moves, gets up or loses too much weight, the rester rolls off.
 * - at night, if every other player is asleep, a pair that has rested long enough skips to morning.
 */
public class BellyPillow {

    /**
     * The carrier must have at least this weight level to hold a head.
     */
    public static final int MIN_WEIGHT = 10;
    /** client-side lying check, replaced on the client; defaults to false */
    public static Predicate<Player> clientLying = p -> false;

    /** server truth: who is lying (and where they started - moving away = they got up) */
    private static final Map<UUID, Vec3> lying = new HashMap<>();
    /** ticks of continuous resting per carrier - the doze condition watches this */
    private static final Map<UUID, Integer> restingFor = new HashMap<>();
    /** resting this long counts as dozing */
    private static final int DOZE_TICKS = 100;

    /** vertical offset subtracted from the pillow spot so the resting head lands on the belly */
    public static final double HEAD_BELOW = 1.45;

    public static void setLying(ServerPlayer sp, boolean on) {
        // The position at lie-down is the reference; onTick treats moving away from it as getting
        // up.
        if (on) lying.put(sp.getUUID(), sp.position());
        else lying.remove(sp.getUUID());
    }

    /** client uses {@link #clientLying}, server the tracked lying map */
    public static boolean isLying(Player p) {
        return p.level().isClientSide ? clientLying.test(p) : lying.containsKey(p.getUUID());
    }

    /** where the resting player's head sits relative to the carrier, scaled by belly size */
    public static Vec3 pillowSpot(Player carrier) {
        // t is capped at 1.5, reached when BellyShelf.weight gives 30. For a value of 20, t = 1,
        // inflate = 2.9, reach = 9.9 / 16 * 0.9375 ≈ 0.58, and y ≈ 0.125 + 0.58 - 1.45 ≈ -0.745.
        float t = Math.min(1.5f, BellyShelf.weight(carrier) / 20f);
        double inflate = 2.0 + 0.9 * t;
        double reach = (inflate + 7f * t) / 16 * 0.9375;
        double bob = carrier.level().isClientSide
                ? BellyShelf.clientBob.applyAsDouble(carrier) : 0;
        return new Vec3(0, 0.125 + reach + bob - HEAD_BELOW, -0.15);
    }

    /** the player currently resting on this carrier's belly, if any */
    private static Player rester(Player carrier) {
        for (Entity e : carrier.getPassengers()) {
            if (e instanceof Player p) return p;
        }
        return null;
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getTarget() instanceof Player carrier)) return;
        // The click is consumed on both sides before any weight check, so a refused pillow still
        // blocks the normal interaction.
        if (!e.getItemStack().isEmpty() || e.getEntity().isShiftKeyDown() || !isLying(carrier)) return;
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (!(e.getEntity() instanceof ServerPlayer rp) || !(carrier instanceof ServerPlayer cp)) return;
        if (WeightCapability.getWeightLevel(cp) < MIN_WEIGHT) {
            rp.displayClientMessage(Component.literal("Not much of a pillow there. Bit bony."), true);
            return;
        }
        // One rester per carrier, and a player already riding something cannot rest.
        if (cp.isVehicle() || rp.isPassenger()) return;
        rp.startRiding(cp, true); // force: players can't normally be ridden
        BellyShelf.syncSelf(cp);
        cp.level().playSound(null, cp.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        WeightNetwork.sendImpact(cp, ImpactPacket.BELLY_BOING);
        rp.displayClientMessage(Component.literal("You rest your head on "
                + cp.getName().getString() + "'s belly. Sneak to get up."), true);
        cp.displayClientMessage(Component.literal(rp.getName().getString()
                + " uses you as a pillow."), true);
        WeightAdvancements.grant(rp, "belly_pillow");
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer cp)) return;
        Vec3 spot = lying.get(cp.getUUID());
        if (spot == null) return;
        // 0.0036 is 0.06 squared: drifting more than 0.06 blocks, leaving the ground, riding or
        // sleeping all count as getting up.
        boolean still = cp.position().distanceToSqr(spot) < 0.0036
                && cp.onGround() && !cp.isPassenger() && !cp.isSleeping();
        Player rp = rester(cp);
        // The counter only grows while someone is on the belly; a tick without a rester resets it
        // to nothing.
        if (rp == null) {
            restingFor.remove(cp.getUUID());
        } else {
            restingFor.merge(cp.getUUID(), 1, Integer::sum);
        }
        if (!still) {
            // the carrier got up: the rester rolls off
            lying.remove(cp.getUUID());
            if (rp != null) rollOff(cp, rp);
            return;
        }
        if (rp == null) return;
        if (WeightCapability.getWeightLevel(cp) < MIN_WEIGHT) {
            rollOff(cp, rp); // too light to carry a head
            return;
        }
        ServerLevel level = cp.serverLevel();
        // healing pillow: regeneration for the rester
        if (cp.tickCount % 80 == 0) {
            // Reapplied every 80 ticks with a 100-tick duration, so regeneration never lapses
            // while resting. It is ambient, has no particles, and shows an icon.
            rp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, true, false, true));
        }
        // happy carrier with a heart above the rester
        if (cp.tickCount % 200 == 0) {
            Expression.mood(cp, Expression.Mood.HAPPY);
            level.sendParticles(ParticleTypes.HEART, rp.getX(), rp.getEyeY() + 0.4, rp.getZ(),
                    1, 0.1, 0.1, 0.1, 0);
        }
        // A 1 in 300 chance per tick, about once every 15 seconds on average.
        if (cp.getRandom().nextInt(300) == 0) {
            level.playSound(null, cp.blockPosition(), SoundEvents.SLIME_SQUISH_SMALL,
                    SoundSource.PLAYERS, 0.7f, 0.45f); // belly gurgle
            level.playSound(null, cp.blockPosition(), SoundEvents.GENERIC_DRINK,
                    SoundSource.PLAYERS, 0.4f, 0.4f);
            WeightNetwork.sendImpact(cp, ImpactPacket.BELLY_BOING);
        }
    }

    /** true for a carrier or rester whose pair has rested at least DOZE_TICKS while lying */
    private static boolean dozing(Player p) {
        // A rester maps to the carrier it rides, so both share the carrier's counter and lying
        // state. DOZE_TICKS is 100, about 5 seconds.
        Player carrier = p.getVehicle() instanceof Player v ? v : p;
        return restingFor.getOrDefault(carrier.getUUID(), 0) >= DOZE_TICKS
                && lying.containsKey(carrier.getUUID());
    }

    /** at night, if at least one pair is dozing and everyone else sleeps long enough, skip to
     *  morning: sleepers wake normally, dozers get a message. */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Checked once every 20 ticks, and skipped entirely when nobody is resting.
        if (!(event.getLevel() instanceof ServerLevel level)
                || restingFor.isEmpty() // nobody is belly-resting anywhere
                || level.getGameTime() % 20 != 0) return;
        if (level.isDay() || !level.dimensionType().bedWorks()) return;
        boolean anyPair = false;
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            if (dozing(p)) { anyPair = true; continue; }
            // everyone else must be asleep long enough
            if (!p.isSleepingLongEnough()) return;
        }
        // Also leaves the night alone when every player is a spectator.
        if (!anyPair) return; // nobody is dozing on a belly: leave the night alone
        long next = level.getDayTime() + 24000L;
        // Rounds up to the next day's start: dayTime 37000 becomes 61000, then 61000 - 13000 =
        // 48000.
        level.setDayTime(next - next % 24000L);
        if (level.getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) {
            level.resetWeatherCycle();
        }
        for (ServerPlayer p : level.players()) {
            if (p.isSleeping()) {
                p.stopSleepInBed(false, true);
            } else if (dozing(p)) {
                p.displayClientMessage(Component.literal("You doze off on the belly... and wake to morning."), true);
            }
        }
    }

    private static void rollOff(ServerPlayer cp, Player rp) {
        rp.stopRiding();
        BellyShelf.syncSelf(cp);
        // Yaw plus 90 gives a horizontal unit vector to the carrier's side. The rester lands 0.8
        // blocks out with a small push.
        Vec3 side = Vec3.directionFromRotation(0f, cp.yBodyRot + 90f); // slide off to the belly's side
        rp.teleportTo(cp.getX() + side.x * 0.8, cp.getY(), cp.getZ() + side.z * 0.8);
        rp.push(side.x * 0.2, 0.15, side.z * 0.2);
        rp.hurtMarked = true; // make sure the movement is sent to the client
        cp.level().playSound(null, cp.blockPosition(), SoundEvents.WOOL_FALL,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        if (rp instanceof ServerPlayer srp) {
            srp.displayClientMessage(Component.literal("Your pillow got up. Rude."), true);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps are keyed by the carrier, so both entries are cleared here.
        lying.remove(event.getEntity().getUUID());
        restingFor.remove(event.getEntity().getUUID());
    }
}
