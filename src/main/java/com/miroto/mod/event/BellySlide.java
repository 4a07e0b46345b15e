/*
 * Tracks belly slides on the server in a static map keyed by player UUID, shared by every handler
 * instance. start checks the preconditions, records the current position and plays the drop
 * effects. Each post-tick then adds the horizontal distance covered, draws dust and scrape sounds,
 * and shoves living entities just ahead once the step is fast enough. stop removes the entry and
 * applies a recovery slowdown, with nausea added on a bonk. Once the running distance reaches 50
 * blocks, the "penguin" advancement grant is called on every tick after that.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Belly slide: at weight 8+ she drops onto her belly and glides. Sliding
 * into someone shoves them away; riding, water or dying ends the slide.
 */
public class BellySlide {
    public static final int MIN_WEIGHT = 8;

    private static final double PENGUIN_DISTANCE = 50.0;

    /**
     * last is the position seen on the previous tick and distance is the running horizontal total.
     * The record is immutable, so each tick stores a new one.
     */
    private record Slide(Vec3 last, double distance) {}

    /**
     * hitCooldown is keyed by entity network id, not UUID, and holds the game time until which
     * that entity can't be shoved again.
     */
    private static final java.util.Map<java.util.UUID, Slide> sliding = new java.util.HashMap<>();
    /** Per-target contact cooldown so one slide doesn't strobe a victim. */
    private static final java.util.Map<Integer, Long> hitCooldown = new java.util.HashMap<>();

    public static boolean isSliding(Player p) { return sliding.containsKey(p.getUUID()); }

    /**
     * start returns silently unless weight is 8 or more, the player is not riding and not in
     * water, and no slide is already running, so a repeated call never replays the effects.
     */
    public static void start(ServerPlayer sp) {
        if (WeightCapability.getWeightLevel(sp) < MIN_WEIGHT) return;
        if (sp.isPassenger() || sp.isInWater()) return;
        if (sliding.containsKey(sp.getUUID())) return;

        // The slide starts at zero distance from the current position, so the first tick only
        // measures movement made after this call.
        sliding.put(sp.getUUID(), new Slide(sp.position(), 0));
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_BIG_FALL,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        sp.serverLevel().sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()),
                sp.getX(), sp.getY() + 0.1, sp.getZ(), 16, 0.4, 0.05, 0.4, 0.15);
        WeightNetwork.sendImpact(sp, ImpactPacket.SLIDE_ON);
    }

    public static void stop(ServerPlayer sp, boolean bonk) {
        // stop does nothing when no slide is recorded, so callers may call it freely without
        // triggering the effects twice.
        if (sliding.remove(sp.getUUID()) == null) return;
        if (bonk) {
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.2f, 0.6f);
            sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.CONFUSION, 60, 0, false, false, false));
        }
        // Slowness lasts 55 ticks after a plain stop and 80 after a bonk, about 2.75 and 4 seconds
        // at 20 ticks per second. Amplifier 6 is Slowness VII, and the three false flags hide the
        // effect's particles and icon.
        int getUp = (bonk ? 25 : 0) + 55; // ~3-4s getting back to her feet
        sp.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, getUp, 6, false, false, false));
        WeightNetwork.sendImpact(sp, bonk ? ImpactPacket.SLIDE_BONK : ImpactPacket.SLIDE_OFF);
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Slide s = sliding.get(sp.getUUID());
        if (s == null) return;

        // End conditions are checked before the distance update, so a slide that stops this tick
        // adds no distance and shoves nobody.
        if (sp.isPassenger() || sp.isInWater() || sp.isDeadOrDying()) {
            stop(sp, false);
            return;
        }

        Vec3 moved = sp.position().subtract(s.last());
        // Only x and z count, so falling adds nothing: a move of (0.3, -1, 0.4) adds 0.5.
        double step = Math.sqrt(moved.x * moved.x + moved.z * moved.z);
        double distance = s.distance() + step;
        sliding.put(sp.getUUID(), new Slide(sp.position(), distance));
        if (distance >= PENGUIN_DISTANCE) WeightAdvancements.grant(sp, "penguin");

        ServerLevel level = sp.serverLevel();
        long now = level.getGameTime();
        var ground = sp.getOnPos();

        // Ground dust every other tick, a soft scrape every sixth.
        if (step > 0.1 && now % 2 == 0) {
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                    net.minecraft.core.particles.ParticleTypes.BLOCK,
                    level.getBlockState(ground)),
                    sp.getX(), sp.getY() + 0.05, sp.getZ(), 3, 0.3, 0.02, 0.3, 0.05);
        }
        if (step > 0.1 && now % 6 == 0) {
            level.playSound(null, sp.blockPosition(), SoundEvents.GLASS_STEP,
                    SoundSource.PLAYERS, 0.5f, 0.6f);
        }

        // A step under 0.15 blocks per tick (3 blocks per second) ends the tick here. This also
        // guarantees dir below is non-zero before it is normalized.
        if (step < 0.15) return; // too slow to shove anyone

        // Sledding into someone at speed.
        float e = WeightCapability.getWeightLevel(sp) / 20f;
        Vec3 dir = new Vec3(moved.x, 0, moved.z).normalize();
        // The hit box is the player's box moved 0.4 along the direction of travel and grown by 0.2
        // on every side, so it catches entities in front of the slide.
        var box = sp.getBoundingBox().move(dir.scale(0.4)).inflate(0.2);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != sp && x.isAlive() && !x.isPassengerOfSameVehicle(sp))) {
            if (now < hitCooldown.getOrDefault(hit.getId(), 0L)) continue;
            // Each entity can be shoved at most once every 15 ticks, however long it stays inside
            // the box.
            hitCooldown.put(hit.getId(), now + 15);

            Vec3 away = new Vec3(hit.getX() - sp.getX(), 0, hit.getZ() - sp.getZ());
            // The shove blends "away from the slider" with the direction of travel. Moving +x into
            // a target directly at +z gives (0,0,1)+(1,0,0), which normalizes to about (0.71, 0,
            // 0.71). A target at the exact same x and z uses dir alone.
            Vec3 shove = away.lengthSqr() < 0.0001 ? dir : away.normalize().add(dir).normalize();
            // knockback pushes opposite to the x and z it is given, hence the negation. Strength
            // is 0.6 + 0.8·weight/20 + step, so weight 10 at step 0.2 gives 0.6 + 0.4 + 0.2 = 1.2.
            hit.knockback(0.6 + 0.8 * e + step, -shove.x, -shove.z);
            hit.push(0, 0.25, 0); // pop the target up a touch
            // hurtMarked makes the server send the new velocity to the client, so players actually
            // feel the shove.
            hit.hurtMarked = true;
            level.playSound(null, hit.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    @SubscribeEvent
    public void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops the entry without calling stop, so no recovery effects or slide-off packet
        // are sent.
        sliding.remove(event.getEntity().getUUID());
    }
}
