package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Body effects of weight: extra exhaustion, stomach growls when hungry,
 * bracing against frontal hits, and snoring.
 *
 * Weight memory: WeightData.setPoint drifts toward the current weight by one
 * step per in-game day. While below the setpoint, exercise burns 10% more per
 * level behind (up to five levels) and calorie gain is 25% higher.
 * Both factors = 1.0 when WEIGHT_MEMORY is off.
 */
public class BodyHandler {

    public static final int PANG_WEIGHT = 10;
    public static final int SHIELD_WEIGHT = 18;
    public static final int SNORE_WEIGHT = 8;
    public static final int SCULK_SNORE_WEIGHT = 18;
    /** One in-game day per setpoint step. */
    private static final long SET_POINT_STEP_TICKS = 24000L;

    /**
     * Static because the static isBracing/setBracing read it; it is shared across handler
     * instances and cleared per player on logout.
     */
    private static final Set<UUID> bracing = new HashSet<>();
    private final Map<UUID, Long> nextPang = new HashMap<>();
    /**
     * Keyed by villager UUID, not player, so logout does not touch it.
     */
    private final Map<UUID, Long> breadCooldown = new HashMap<>();
    private final Map<UUID, Long> shieldReady = new HashMap<>();
    /**
     * Tasks held until the tick stamped on them: the server runs a told task as soon as it has
     * time, whatever its tick. Kept for the server that queued them only.
     */
    private static final List<TickTask> held = new ArrayList<>();
    private static MinecraftServer laterServer;

    /** Runs the task on the first server tick at or after its stamped tick. */
    public static void later(MinecraftServer server, TickTask task) {
        if (server != laterServer) {
            held.clear();
            laterServer = server;
        }
        held.add(task);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() != laterServer) return;
        // A copy, since a task may queue another.
        for (TickTask task : List.copyOf(held)) {
            if (task.getTick() <= laterServer.getTickCount() && held.remove(task)) task.run();
        }
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) return;
        int weight = WeightCapability.getWeightLevel(sp);
        long now = sp.level().getGameTime();

        // The mass costs something to carry.
        if (weight >= PANG_WEIGHT) {
            // Extra exhaustion per tick grows by one step per level from PANG_WEIGHT: weight 10
            // adds 0.012/11 ≈ 0.0011 and weight 21 adds 0.012·12/11 ≈ 0.013.
            sp.causeFoodExhaustion(0.012f * (weight - PANG_WEIGHT + 1) / 11f);
        }

        tickRumble(sp, weight, now);

        if (bracing.contains(sp.getUUID())) {
            // The brace holds only while heavy enough, sneaking and empty-handed.
            if (weight >= SHIELD_WEIGHT && sp.isShiftKeyDown() && sp.getMainHandItem().isEmpty()) {
                sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 3, false, false, false));
            } else {
                setBracing(sp, false);
            }
        }

        // Snore while asleep, unless struggling in bed.
        if (sp.isSleeping() && weight >= SNORE_WEIGHT && !BedStruggleHandler.isStruggling(sp)) {
            // The snore interval shortens with weight: weight 8 snores every 62 ticks and weight
            // 20 every 50.
            int every = 70 - weight;
            if (sp.tickCount % every == 0) {
                snore(sp, weight);
                Expression.mood(sp, Expression.Mood.SLEEPY);
            }
        }

        // Checked every 200 ticks; the setpoint moves at most one step per in-game day.
        if (now % 200 == 0) tickSetPoint(sp, weight, now);
    }

    // ---- Rumble: stomach growls while heavy and hungry ----

    private void tickRumble(ServerPlayer sp, int weight, long now) {
        int food = sp.getFoodData().getFoodLevel();
        // Eating back to 6 or more clears the schedule, so the next hungry spell again starts with
        // only scheduling.
        if (weight < PANG_WEIGHT || food >= 6) {
            nextPang.remove(sp.getUUID());
            return;
        }
        Long at = nextPang.get(sp.getUUID());
        RandomSource rng = sp.getRandom();
        if (at == null) {
            // The first pang is only scheduled.
            nextPang.put(sp.getUUID(), now + 200 + rng.nextInt(200));
            return;
        }
        if (now < at) return;

        boolean starving = food < 3;
        // Starving growls come every 200–399 ticks, otherwise every 400–799.
        nextPang.put(sp.getUUID(), now + (starving ? 200 + rng.nextInt(200) : 400 + rng.nextInt(400)));

        // Pitch drops 2.5% per level from PANG_WEIGHT: weight 20 gives 0.75, so the drink pitch is
        // 0.35·0.75 ≈ 0.26.
        float deep = 1f - 0.025f * (weight - PANG_WEIGHT);
        float vol = (starving ? 1.3f : 1f) * (sp.isShiftKeyDown() ? 0.5f : 1f);
        ServerLevel level = sp.serverLevel();
        double x = sp.getX(), y = sp.getY() + 0.9, z = sp.getZ();
        // Low gurgle, deeper with more weight.
        level.playSound(null, x, y, z, SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, vol, 0.35f * deep);
        level.playSound(null, x, y, z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, vol * 0.8f, 0.4f * deep);
        if (!level.canSeeSky(sp.blockPosition()) && sp.getY() < 60) {
            // Underground: a quieter echo ten ticks later.
            MinecraftServer server = level.getServer();
            float echo = vol * 0.5f;
            // The task captures the position at growl time, so the echo plays where the growl was
            // even if the player moves.
            later(server, new TickTask(server.getTickCount() + 10, () ->
                    level.playSound(null, x, y, z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, echo, 0.3f * deep)));
        }
        WeightNetwork.sendImpact(sp, ImpactPacket.STOMACH_RUMBLE);
        Expression.mood(sp, starving ? Expression.Mood.STARVING : Expression.Mood.HUNGRY);
        // Sneaking suppresses both the blush and the gossip story.
        if (!sp.isShiftKeyDown() && Expression.watched(sp)) {
            Expression.blush(sp, 1, "growl");
        } else if (!sp.isShiftKeyDown()) {
            Gossip.story(sp, "growl");
        }

        // Nearby players see the growl; sneaking halves the range.
        double reach = sp.isShiftKeyDown() ? 8 : 16;
        String name = sp.getGameProfile().getName();
        for (ServerPlayer other : level.players()) {
            // Compares squared distances: 16 blocks becomes 256, or 64 when sneaking.
            if (other == sp || other.distanceToSqr(sp) >= reach * reach) continue;
            other.displayClientMessage(Component
                    .literal("*" + name + "'s stomach growls" + (starving ? " loudly.*" : ".*"))
                    .withStyle(ChatFormatting.ITALIC), true);
        }
        // The search is a box inflated by 9.6 blocks, or 4.8 when sneaking, not a sphere.
        for (Villager v : level.getEntitiesOfClass(Villager.class, sp.getBoundingBox().inflate(reach * 0.6))) {
            v.getLookControl().setLookAt(sp);
            // Each adult villager has a 1-in-6 chance per growl, gated by its own cooldown.
            if (!v.isBaby() && rng.nextInt(6) == 0
                    && now >= breadCooldown.getOrDefault(v.getUUID(), 0L)) {
                // Each villager tosses bread at most once every five minutes.
                breadCooldown.put(v.getUUID(), now + 6000);
                ItemEntity bread = new ItemEntity(level, v.getX(), v.getEyeY() - 0.3, v.getZ(),
                        new ItemStack(Items.BREAD));
                // A horizontal-and-vertical push of 0.25 toward the player plus 0.25 up, so the
                // bread arcs toward them.
                bread.setDeltaMovement(sp.position().subtract(v.position())
                        .normalize().scale(0.25).add(0, 0.25, 0));
                level.addFreshEntity(bread);
                level.playSound(null, v.blockPosition(), SoundEvents.VILLAGER_TRADE,
                        SoundSource.NEUTRAL, 1f, 1f);
            }
        }
    }

    // ---- Brace: shield-walling (sneak + empty main hand, Heavy+) ----

    public static boolean isBracing(ServerPlayer sp) {
        return bracing.contains(sp.getUUID());
    }

    /** Toggles bracing; turning it on needs enough weight, sneaking and not riding. */
    public static void setBracing(ServerPlayer sp, boolean on) {
        if (on && (WeightCapability.getWeightLevel(sp) < SHIELD_WEIGHT
                || !sp.isShiftKeyDown() || sp.isPassenger())) return;
        // True only when membership actually changed, so the client is notified only on real
        // transitions.
        boolean changed = on ? bracing.add(sp.getUUID()) : bracing.remove(sp.getUUID());
        if (changed) WeightNetwork.sendImpact(sp, on ? ImpactPacket.BRACE_ON : ImpactPacket.BRACE_OFF);
    }

    @SubscribeEvent
    public void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !bracing.contains(sp.getUUID())) return;
        DamageSource src = event.getSource();
        // Requiring the direct entity to be the attacker limits deflection to melee hits; a
        // projectile is the direct entity of its own hit.
        if (!(src.getEntity() instanceof LivingEntity attacker) || src.getDirectEntity() != attacker) return;
        // Explosions are not deflected.
        if (src.is(DamageTypeTags.IS_EXPLOSION)) return;
        // Only hits from the front, with a 15-tick cooldown.
        Vec3 facing = Vec3.directionFromRotation(0, sp.yBodyRot);
        Vec3 to = attacker.position().subtract(sp.position());
        // A dot of at least 0.3 means the attacker is within about 72° of body facing, on the
        // horizontal plane. An attacker at the exact same x/z gives a zero vector and is not
        // deflected.
        if (facing.dot(new Vec3(to.x, 0, to.z).normalize()) < 0.3) return;

        long now = sp.level().getGameTime();
        if (now < shieldReady.getOrDefault(sp.getUUID(), 0L)) return;
        // Hits inside the 15-tick window take full damage.
        shieldReady.put(sp.getUUID(), now + 15);

        int weight = WeightCapability.getWeightLevel(sp);
        // The damage kept shrinks with weight: 0.3 at 18, 0.2 at 19, and a floor of 0.1 from 20
        // up.
        float keep = Math.max(0.1f, 0.3f - 0.1f * (weight - SHIELD_WEIGHT));
        event.setAmount(event.getAmount() * keep);
        // The vector from attacker to player makes knockback push the attacker away from the
        // player. hurtMarked sends the new velocity to the client.
        attacker.knockback(1.1, sp.getX() - attacker.getX(), sp.getZ() - attacker.getZ());
        attacker.hurtMarked = true;

        ServerLevel level = sp.serverLevel();
        level.playSound(null, sp.getX(), sp.getY() + 1, sp.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.3f, 0.55f);
        level.playSound(null, sp.getX(), sp.getY() + 1, sp.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1f, 0.6f);
        WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_BOING);
    }

    // ---- Snore ----

    private static void snore(ServerPlayer sp, int weight) {
        ServerLevel level = sp.serverLevel();
        // At weight 8 the pitch is 0.75 and the volume 1.18; at 18 they are 0.5 and 1.78.
        float pitch = 0.95f - 0.025f * weight;
        float vol = 0.7f + 0.06f * weight;
        level.playSound(null, sp.getX(), sp.getY() + 0.5, sp.getZ(),
                SoundEvents.FOX_SLEEP, SoundSource.PLAYERS, vol, pitch);
        WeightNetwork.sendImpact(sp, ImpactPacket.SNORE);

        // Nearby pets react.
        for (TamableAnimal pet : level.getEntitiesOfClass(TamableAnimal.class,
                sp.getBoundingBox().inflate(8))) {
            if (pet instanceof Cat cat && cat.isLying()) cat.setLying(false);
            pet.getLookControl().setLookAt(sp, 30, 30);
            if (pet instanceof Wolf && level.random.nextFloat() < 0.3f) {
                level.playSound(null, pet.blockPosition(), SoundEvents.WOLF_AMBIENT,
                        SoundSource.NEUTRAL, 1f, 1f);
            }
        }

        if (weight >= SCULK_SNORE_WEIGHT) {
            // Loud enough to set off sculk sensors.
            level.gameEvent(sp, GameEvent.INSTRUMENT_PLAY, sp.position());
            WeightAdvancements.grant(sp, "loud_snore");
        }
    }

    // ---- Weight memory ----

    private static void tickSetPoint(ServerPlayer sp, int weight, long now) {
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        if (data == null) return;
        // No setpoint yet: start from the current weight.
        if (data.getSetPoint() < 0) {
            data.setSetPoint(weight);
            data.setSetPointTick(now);
            return;
        }
        if (now - data.getSetPointTick() < SET_POINT_STEP_TICKS) return;
        // The timer restarts even when the setpoint already matches, so a match still costs a full
        // day before the next move.
        data.setSetPointTick(now);
        int setPoint = data.getSetPoint();
        if (setPoint != weight) {
            // Moves one level toward the current weight: a setpoint of 12 at weight 9 becomes 11.
            data.setSetPoint(setPoint + Integer.signum(weight - setPoint));
            WeightNetwork.syncWeightToClient(sp, weight);
            WeightNetwork.syncCaloriesToClient(sp, 0);
        }
    }

    /** Burn multiplier: 1.0 at setpoint, +10% per level below it, capped at 1.5. */
    public static float exerciseFactor(ServerPlayer sp) {
        if (!WeightConfig.WEIGHT_MEMORY.get()) return 1f;
        return WeightCapability.getWeightData(sp)
                .map(d -> { int below = d.getSetPoint() - d.getWeightLevel();
                    // Three levels below gives 1.3; seven below is capped at 1.5. An unset
                    // (negative) setpoint is never above weight, so it gives 1.0.
                    return below > 0 ? 1f + 0.1f * Math.min(5, below) : 1f; })
                .orElse(1f);
    }

    /** Calorie-gain multiplier: 1.25 while below the setpoint. */
    public static float calorieFactor(ServerPlayer sp) {
        if (!WeightConfig.WEIGHT_MEMORY.get()) return 1f;
        return WeightCapability.getWeightData(sp)
                .map(d -> d.getSetPoint() > d.getWeightLevel() ? 1.25f : 1f)
                .orElse(1f);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        bracing.remove(id);
        nextPang.remove(id);
        shieldReady.remove(id);
    }
}
