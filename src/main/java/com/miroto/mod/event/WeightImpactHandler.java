package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.MiroTo;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * weight on landing — heavy players landing after a long enough fall:
 *  • default landing (falling / jumping)  → weight-scaled bounce; each rebound must land within 100 ticks
 *    (and not in water) to continue, heavier players get more rebounds before they squash flat
 *  • hold SHIFT while landing             → BUTT SLAM: a crater under the feet + a knockback shockwave
 *
 * Crater radius & fall immunity are derived from weight on the server.
 */
public class WeightImpactHandler {

    /** Below this weight you take fall damage as normal and the heavy landings don't fire. */
    public static final int MIN_WEIGHT = 12;   // "slightly heavy"+
    /** Base fall immunity distance for a slightly-heavy player. */
    public static final float MIN_FALL = 20.0f;
    /** Recovery time after a butt slam, in ticks. */
    public static final int BUTT_RECOVER_TICKS = 50;
    /** Recovery time after the final bounce, in ticks. */
    public static final int BELLY_RECOVER_TICKS = 55;

    /** Scaled fall immunity: 20 blocks up to weight 15, down to 10 blocks at weight 20 and beyond. */
    public static float minFall(int weight) {
        // Weights above 20 are capped, so everything from 20 up gets the shortest drop of 10
        // blocks. Weight 17 gives 20 - 2*2 = 16.
        int w = Math.min(weight, 20);
        if (w <= 15) return MIN_FALL;                 // flat
        return MIN_FALL - 2f * (w - 15);              // -2 blocks per level above 15
    }

    /** Scaled crater size — grows a bigger hole as weight rises. */
    public static int craterRadius(int weight) {
        // Weights above 20 are capped. Weight 12 gives 1, 16 gives 2, 19 gives 3, and 20 or more
        // gives 4.
        int w = Math.min(weight, 20);
        if (w < 15) return 1;
        if (w < 18) return 2;
        if (w < 20) return 3;
        return 4;
    }

    /**
     * left is how many rebounds remain, vy is the upward speed of the next pop, and expires is the
     * game tick by which the next landing must happen.
     */
    private record Bounce(int left, double vy, long expires) {}
    /**
     * Every map is keyed by player UUID and cleared in onLogout, so entries don't outlive a
     * session.
     */
    private final Map<UUID, Bounce> bouncing = new HashMap<>();
    private final Map<UUID, Long> recoveringUntil = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onFall(LivingFallEvent event) {
        // Only server players are handled, because the maps and the effects live on the server.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // bouncing: always take the landing, whatever the weight / distance
        if (bouncing.containsKey(sp.getUUID())) {
            event.setCanceled(true);
            return;
        }
        int w = WeightCapability.getWeightLevel(sp);
        if (w < MIN_WEIGHT) return;                                   // lean players take normal fall damage
        // Fall damage is cancelled only from minFall(w) blocks up. Shorter falls by heavy players
        // still hurt normally.
        if (event.getDistance() >= minFall(w)) event.setCanceled(true);
    }

    // track the highest Y of an airborne stretch so we know how far the player fell when they touch down
    private final java.util.Map<UUID, Double> peakY = new HashMap<>();
    /** on-ground state of the last tick — landing is "not on ground last tick AND on-ground now". */
    private final java.util.Map<UUID, Boolean> wasOnGround = new HashMap<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();
        boolean onGround = sp.onGround();
        // The default is true, so a player with no entry yet, for example on the first tick after
        // login, never counts as landing.
        boolean landed = onGround && !wasOnGround.getOrDefault(id, true);   // just touched down
        wasOnGround.put(id, onGround);
        // Swimming, creative flight and elytra gliding don't count as airborne. Those ticks drop
        // the stored peak, so the next touchdown plays no impact.
        boolean airborne = !onGround && !sp.isInWater() && !sp.getAbilities().flying && !sp.isFallFlying();
        if (airborne) {
            // Keeps the highest Y of this stretch in the air, so a jump before a fall measures
            // from the top of the arc.
            peakY.merge(id, sp.getY(), Math::max);   // apex of this arc
            return;
        }
        // grounded (or otherwise not mid-air): on the landing frame, play the impact with the real drop height
        Double peak = peakY.remove(id);
        // The drop height is peak minus current Y. A grounded tick with no stored peak does
        // nothing.
        if (landed && peak != null) onLanded(sp, (float) (peak - sp.getY()));
    }

    private void onLanded(ServerPlayer sp, float distance) {
        long now = sp.level().getGameTime();
        UUID id = sp.getUUID();
        MiroTo.LOGGER.debug("MiroTo: {} landed after {} blocks", sp.getName().getString(), distance);

        // mid-bounce rebound?
        Bounce b = bouncing.remove(id);
        // The bounce entry was already removed above. If it has expired or the player is in water,
        // the landing is judged afresh below and may start a new bounce series.
        if (b != null && now <= b.expires() && !sp.isInWater()) {
            bounceOrLand(sp, b, now);
            return;
        }

        int weight = WeightCapability.getWeightLevel(sp);
        if (weight < MIN_WEIGHT || distance < minFall(weight)) return;   // light, or a harmless short hop
        if (sp.isInWater() || sp.getAbilities().flying) return;

        if (sp.isShiftKeyDown()) {
            buttSlam(sp, weight, now);
        } else {
            int w = Math.min(weight, 20);
            // heavier = springs higher and on more bounces
            int bounces = 1 + (w - MIN_WEIGHT) / 2;
            // Weight 12 pops at 0.55 and weight 20 pops at 0.95.
            double vy = 0.55 + 0.05 * (w - MIN_WEIGHT);     // 0.55 .. ~0.95
            bounceOrLand(sp, new Bounce(bounces, vy, now), now);
        }
    }

    /** Either rebound upward again, or squash flat and start the recovery. */
    private void bounceOrLand(ServerPlayer sp, Bounce b, long now) {
        ServerLevel level = sp.serverLevel();
        // Runs on every rebound and also on the final squash, so mobs underneath are hit each
        // time.
        squash(sp);    // trample mobs under your feet (each rebound crushes again)
        if (b.left() > 0) {
            Vec3 m = sp.getDeltaMovement();
            // rebound: keep some horizontal momentum plus the vertical pop
            sp.setDeltaMovement(m.x * 0.8, b.vy(), m.z * 0.8);
            // Flags the player so the server-set velocity is sent to the client.
            sp.hurtMarked = true;
            // Each rebound is 62% as high as the last, so 0.95 becomes about 0.59 and then about
            // 0.36. The next landing must come within 100 ticks.
            bouncing.put(sp.getUUID(), new Bounce(b.left() - 1, b.vy() * 0.62, now + 100));
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.4f, 0.55f + 0.1f * (float) b.vy());
            WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_BOUNCE);   // broadcast the bounce clip
        } else {
            // settled: stay flat ~3 s, slowed and unable to jump
            sp.setDeltaMovement(Vec3.ZERO);
            sp.hurtMarked = true;
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.4f, 0.5f);
            recover(sp, now, BELLY_RECOVER_TICKS);
            WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_LAND);   // broadcast the squash clip
        }
    }

    /** crush every living entity in the box just below your feet with the same weight-scaled damage. */
    private static void squash(ServerPlayer sp) {
        int w = WeightCapability.getWeightLevel(sp);
        // Weight is not capped here. Weight 12 deals 1, 20 deals 3, and 24 deals 4.
        float damage = 1.0f + 0.25f * (w - MIN_WEIGHT);     // 1 HP per rebound, more when heavier
        // The box is widened by 0.4 on each side, reaches 0.8 below the player and is capped 0.9
        // above the feet, so only things at foot level are caught.
        AABB under = sp.getBoundingBox().inflate(0.4, 0, 0.4).expandTowards(0, -0.8, 0)
                .setMaxY(sp.getY() + 0.9);
        for (LivingEntity e : sp.serverLevel()
                .getEntitiesOfClass(LivingEntity.class, under,
                        e -> e != sp && e.isAlive())) {
            e.hurt(sp.damageSources().playerAttack(sp), damage);
        }
    }

    // --- butt slam: a crater + shockwave ---

    private void buttSlam(ServerPlayer sp, int weight, long now) {
        ServerLevel level = sp.serverLevel();
        int r = craterRadius(weight);

        // crater: destroy soft ground in a disc around the impact point, drop it as items
        BlockPos centre = BlockPos.containing(sp.getX(), sp.getY() - 0.2, sp.getZ());
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Radius 1 digs the full 3x3 square. Radius 2 keeps offsets with dx²+dz² ≤ 6, so
                // (2,1) is dug and the corner (2,2) at 8 is spared.
                if (r > 1 && dx * dx + dz * dz > r * r + r) continue;   // disc, with a one-block fudge
                BlockPos pos = centre.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                if (isSoft(level, pos, state)) level.destroyBlock(pos, true, sp);
            }
        }

        // shockwave: knock up + shove outward anything close by, hurting it in proportion to weight
        float damage = 2.0f + (weight - MIN_WEIGHT) * 0.5f;     // grows with weight
        double reach = 3.5 + r;
        AABB area = sp.getBoundingBox().inflate(reach, 1.5, reach);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != sp && e.isAlive())) {
            double dist = e.distanceTo(sp);
            if (dist > reach) continue;
            // Strength is 1 at the player and falls to 0 at reach. Damage therefore ranges from
            // 100% down to 40% of the base value.
            float strength = (float) (1.0 - dist / reach);   // close = strong
            e.hurt(sp.damageSources().playerAttack(sp), damage * (0.4f + 0.6f * strength));
            // The direction points from the target to the player, and vanilla knockback pushes
            // against it, so targets fly outward.
            e.knockback(0.6 + 1.2 * strength, sp.getX() - e.getX(), sp.getZ() - e.getZ());
            e.push(0, 0.25 * strength, 0);   // pop them up off the ground
        }

        level.sendParticles(ParticleTypes.EXPLOSION, sp.getX(), sp.getY() + 0.2, sp.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.8f, 0.6f);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1.5f, 0.6f);

        sp.setDeltaMovement(Vec3.ZERO);   // stop dead on impact, then flatten — too heavy to move for 2.5 s
        sp.hurtMarked = true;
        recover(sp, now, BUTT_RECOVER_TICKS);
        // Records the crater centre and radius after the blocks are destroyed.
        CraterFields.add(level, centre, r);   // record the crater
        WeightAdvancements.grant(sp, "butt_slam");
        WeightNetwork.sendImpact(sp, ImpactPacket.BUTT_SLAM);   // broadcast the slam clip
    }

    private static boolean isSoft(ServerLevel level, BlockPos pos, BlockState state) {
        // Blocks with block entities are never dug, so containers and similar blocks survive.
        if (state.isAir() || state.hasBlockEntity()) return false;
        float hardness = state.getDestroySpeed(level, pos);
        // A negative destroy speed marks an unbreakable block.
        if (hardness < 0 || hardness > 1.0f) return false;            // never unbreakable or hard blocks
        return state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.LEAVES);
    }

    /** immobilise the player for the animation: heavy slowness, and jumps blocked until the timer runs out. */
    private void recover(ServerPlayer sp, long now, int ticks) {
        recoveringUntil.put(sp.getUUID(), now + ticks);
        // Amplifier 6 is Slowness VII, lasting as many ticks as the jump block. It is hidden, with
        // no particles and no icon.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6, false, false, false));
    }

    /** while recovering, swallow any jump by cancelling its vertical motion. */
    @SubscribeEvent
    public void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Long until = recoveringUntil.get(sp.getUUID());
        if (until == null) return;
        // An expired timer is only cleared here, on the first jump after it ends.
        if (sp.level().getGameTime() >= until) {
            recoveringUntil.remove(sp.getUUID());
            return;
        }
        Vec3 m = sp.getDeltaMovement();
        sp.setDeltaMovement(m.x, 0, m.z);   // no upward launch
        sp.hurtMarked = true;
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        bouncing.remove(event.getEntity().getUUID());
        recoveringUntil.remove(event.getEntity().getUUID());
        peakY.remove(event.getEntity().getUUID());
        wasOnGround.remove(event.getEntity().getUUID());
    }
}
