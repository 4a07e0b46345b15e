package com.miroto.mod.event;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Heft effects: blocking gaps and heavier critical hits.
 *
 * <p>{@link #BLOCK_WEIGHT}: a player at or above it standing still in a one-block gap
 * pushes others away; light players (at most {@link #CRAWL_WEIGHT}) are forced to crawl
 * instead.
 */
public class HeftHandler {

    public static final int BLOCK_WEIGHT = 18;
    public static final int CRAWL_WEIGHT = 6;

    /** Last position per player, to tell if they stood still. */
    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    /** Sound/impact cooldown per pushed entity id. */
    private final Map<Integer, Long> oofAt = new HashMap<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) {
            return;
        }

        // Gap: solid to east/west OR north/south, and motionless.
        Vec3 prev = lastPos.put(sp.getUUID(), sp.position());
        // Under 0.01 blocks of movement in a tick counts as still. A player's first tick never
        // counts as still.
        boolean still = prev != null && prev.distanceToSqr(sp.position()) < 1.0e-4;
        // Riders never block a gap.
        if (still && WeightCapability.getWeightLevel(sp) >= BLOCK_WEIGHT && !sp.isPassenger() && inGap(sp)) {
            ServerLevel level = sp.serverLevel();
            long now = level.getGameTime();
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    sp.getBoundingBox().inflate(0.35, 0, 0.35),
                    e -> e != sp && e.isAlive() && !e.isPassenger())) {
                // Light players are not pushed. They are forced to crawl, and the deadline is
                // refreshed every tick they stay in contact.
                if (e instanceof ServerPlayer other && WeightCapability.getWeightLevel(other) <= CRAWL_WEIGHT) {
                    other.setForcedPose(Pose.SWIMMING); // crawl pose for the next 20 ticks
                    crawlers.put(other.getUUID(), now + 20);
                    continue;
                }
                Vec3 away = new Vec3(e.getX() - sp.getX(), 0, e.getZ() - sp.getZ());
                if (away.lengthSqr() < 1.0e-4) {
                    // On overlap the push is backwards relative to where the blocker looks, so it
                    // sends the other away from the front.
                    away = sp.getLookAngle().multiply(1, 0, 1).reverse();
                }
                away = away.normalize().scale(0.35);
                // Horizontal velocity is replaced outright, not added to, while vertical velocity
                // is kept.
                e.setDeltaMovement(away.x, e.getDeltaMovement().y, away.z);
                e.hurtMarked = true;
                // Sound and impact repeat at most once per 20 ticks per pushed entity. The key is
                // the entity's numeric id.
                if (now >= oofAt.getOrDefault(e.getId(), 0L)) {
                    oofAt.put(e.getId(), now + 20);
                    level.playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.9f, 0.6f);
                    level.playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.7f, 0.5f);
                    WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_BOING);
                }
            }
        }
    }

    /**
     * This holds the game time at which each forced crawl ends.
     */
    private final Map<UUID, Long> crawlers = new HashMap<>();

    /** Releases the forced crawl pose once its time is up. */
    @SubscribeEvent
    public void onCrawlerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        Long until = crawlers.get(sp.getUUID());
        // The pose is released once game time reaches the deadline. A blocker who keeps refreshing
        // it holds the player in the crawl.
        if (until != null && sp.level().getGameTime() >= until) {
            crawlers.remove(sp.getUUID());
            // Null clears the forced pose.
            sp.setForcedPose(null);
        }
    }

    private static boolean inGap(Player p) {
        Level level = p.level();
        BlockPos at = p.blockPosition();
        // Solid means any non-empty collision shape, so slabs and fences count as sides of a gap.
        return (solid(level, at.east()) && solid(level, at.west()))
                || (solid(level, at.north()) && solid(level, at.south()));
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // ===================================================================
    // Heavy crit
    // ===================================================================

    /**
     * Adds to the damage multiplier of vanilla critical hits, scaled by weight and
     * eased in by fall distance over about 3 blocks. Non-crit swings are untouched.
     */
    @SubscribeEvent
    public void onCrit(CriticalHitEvent event) {
        if (!event.isVanillaCritical() || !(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        int weight = WeightCapability.getWeightLevel(sp);
        if (weight <= 0) {
            return; // no weight, no bonus
        }
        // The fall factor reaches full effect after 3 blocks of fall.
        float fall = Math.min(1f, sp.fallDistance / 3f);
        // At weight 20 after a 3-block fall the bonus is +0.5. At weight 10 with almost no fall it
        // is +0.1.
        float bonus = 0.5f * (weight / 20f) * (0.4f + 0.6f * fall);
        event.setDamageMultiplier(event.getDamageMultiplier() + bonus);

        // Heavy crits get extra particles, sounds and an impact effect.
        if (weight >= 10) {
            ServerLevel level = sp.serverLevel();
            Entity t = event.getTarget();
            level.sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + t.getBbHeight() * 0.6, t.getZ(),
                    10 + weight, 0.4, 0.4, 0.4, 0.4);
            level.playSound(null, t.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS, 1.2f, 0.6f);
            level.playSound(null, t.blockPosition(), SoundEvents.PLAYER_BIG_FALL,
                    SoundSource.PLAYERS, 0.8f, 0.7f);
            WeightNetwork.sendImpact(sp, ImpactPacket.BIG_CRIT);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastPos.remove(event.getEntity().getUUID());
        crawlers.remove(event.getEntity().getUUID());
    }
}
