/*
 * Handles two server-side player interactions: feeding another player by right-clicking them with
 * food, and shoving apart two heavy players who walk into each other. onInteract limits each
 * feeder with lastFed, applies the food to the target, then takes the item from the feeder. onTick
 * records each player's per-tick displacement in lastPos and velocity, then reads the other
 * player's stored velocity to measure closing speed and calls bump. onLogout drops the per-UUID
 * entries.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.food.FoodCalorieValues;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Social interactions between players.
 *
 * Right-clicking another player with food (while not sneaking) feeds them: the food
 * is eaten by the target (nutrition, effects, calories, advancements), taken from the
 * feeder's stack, and narrated to both players.
 *
 * Body-on-body "bumping": two big (wt15+) players moving into each other push each
 * other apart with a bouncy shove and knock back nearby mobs.
 */
public class SocialHandler {

    /**
     * Minimum gap in game ticks between two accepted feeds by the same feeder.
     */
    private static final int FEED_COOLDOWN = 20;

    /**
     * Feeder UUID to the game time of their last accepted feed.
     */
    private final Map<UUID, Long> lastFed = new HashMap<>();
    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    /**
     * Displacement over the last tick, zeroed after a jump of more than 2 blocks.
     */
    private final Map<UUID, Vec3> velocity = new HashMap<>();

    /** Below this size you ooze past each other like a blob; at 15+ weight your rolls actually collide. */
    public static final int BUMP_WEIGHT = 15;
    private static final int BUMP_COOLDOWN = 20;
    /**
     * Measured in blocks per tick along the line between the two players.
     */
    private static final double BUMP_SPEED = 0.06;   // minimal closing speed to count
    private static final double SHOCKWAVE_RADIUS = 4.0;
    /**
     * Keyed by pairKey, so each pair of players shares one cooldown timestamp.
     */
    private final Map<Long, Long> lastBump = new HashMap<>();

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        Player feeder = event.getEntity();
        if (!(event.getTarget() instanceof Player target)) return;
        // Sneaking leaves the normal entity interaction alone.
        if (feeder.isShiftKeyDown() || target.isSpectator()) return;

        ItemStack stack = event.getItemStack();
        // Food properties are looked up for the target, since the target is the one who eats.
        FoodProperties food = stack.getFoodProperties(target);
        if (food == null) return;

        // The event is cancelled before the side check, so the client also reports success instead
        // of running the vanilla interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (!(feeder instanceof ServerPlayer sp) || !(target instanceof ServerPlayer tp)) return;

        long now = sp.level().getGameTime();
        // The default of -40 lets a first feed always pass. Example: fed at tick 100, a retry at
        // 115 gives 15 < 20 and is dropped.
        if (now - lastFed.getOrDefault(sp.getUUID(), -FEED_COOLDOWN * 2L) < FEED_COOLDOWN) return;
        lastFed.put(sp.getUUID(), now);

        // Eat ON THE TARGET: vanilla nutrition + saturation
        tp.getFoodData().eat(food);

        // Food effects, then the calories go to the target
        for (FoodProperties.PossibleEffect e : food.effects()) {
            // Each effect is rolled independently against its own probability.
            if (tp.getRandom().nextFloat() < e.probability()) tp.addEffect(e.effect());
        }
        WeightEventHandler.consumeCalories(tp, FoodCalorieValues.getCalories(stack));

        WeightAdvancements.grant(sp, "feed_player");
        WeightAdvancements.grant(tp, "fed_by");

        ServerLevel level = tp.serverLevel();
        level.playSound(null, tp.getX(), tp.getY(), tp.getZ(), SoundEvents.GENERIC_EAT,
            SoundSource.PLAYERS, 1.0f, 1.0f);
        // A one-item copy is used so the particle does not depend on the stack that is shrunk
        // below.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, stack.copyWithCount(1)),
            tp.getX(), tp.getEyeY() - 0.2, tp.getZ(), 8, 0.15, 0.1, 0.15, 0.05);

        String name = stack.getHoverName().getString();
        tp.displayClientMessage(Component.literal(sp.getName().getString() + " fed you " + name), true);
        sp.displayClientMessage(Component.literal("You fed " + tp.getName().getString() + " " + name), true);

        // Consume from the FEEDER (with creative + converts-to handling)
        ItemStack leftover = food.usingConvertsTo().map(ItemStack::copy).orElse(ItemStack.EMPTY);
        // In creative the stack is kept and no container item is handed out.
        if (!sp.getAbilities().instabuild) {
            stack.shrink(1);
            // A container item that does not fit in the inventory is dropped at the feeder.
            if (!leftover.isEmpty() && !sp.getInventory().add(leftover)) {
                sp.drop(leftover, false);
            }
        }
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // put returns the previous position, which is null on a player's first tick.
        Vec3 prev = lastPos.put(sp.getUUID(), sp.position());
        Vec3 v = prev == null ? Vec3.ZERO : sp.position().subtract(prev);
        // 4.0 is 2 blocks squared, so a longer move counts as a teleport, not motion.
        velocity.put(sp.getUUID(), v.lengthSqr() > 4.0 ? Vec3.ZERO : v); // ignore teleport snaps

        int weight = WeightCapability.getWeightLevel(sp);
        // The ticking player must also meet the weight threshold, as must the other player below.
        if (weight < BUMP_WEIGHT || sp.isSpectator() || sp.isPassenger()) return;

        ServerLevel level = sp.serverLevel();
        // The box grows by only 0.25 blocks, so players must almost touch.
        double reach = 0.25;
        List<Player> others = level.getEntitiesOfClass(Player.class,
            sp.getBoundingBox().inflate(reach),
            o -> o != sp && !o.isSpectator() && !o.isPassenger());

        for (Player o : others) {
            if (!(o instanceof ServerPlayer op)) continue;
            int ow = WeightCapability.getWeightLevel(op);
            // Both players must be big enough to collide
            if (ow < BUMP_WEIGHT) continue;

            // pairKey gives the same key whichever player ticks first, so a pair bumps at most
            // once per cooldown.
            long key = pairKey(sp, op);
            long now = level.getGameTime();
            if (now - lastBump.getOrDefault(key, -1000L) < BUMP_COOLDOWN) continue;

            // Horizontal direction from sp to op, used as the impact normal.
            Vec3 n = new Vec3(op.getX() - sp.getX(), 0, op.getZ() - sp.getZ());
            if (n.lengthSqr() < 1.0e-4) continue;  // exactly stacked = fall/teleport weirdness
            n = n.normalize();

            // Closing speed along the impact normal
            Vec3 vo = velocity.getOrDefault(op.getUUID(), Vec3.ZERO);
            // Positive when the players approach. Example: sp moves 0.1 toward a standing op,
            // giving 0.1, which is at least 0.06, so they bump. If op also moves 0.05 toward sp,
            // closing is 0.15.
            double closing = v.subtract(vo).dot(n);
            if (closing < BUMP_SPEED) continue;

            lastBump.put(key, now);
            bump(sp, weight, op, ow, n, closing);
        }
    }

    private static long pairKey(Player a, Player b) {
        // Ordering the ids makes the key symmetric.
        int lo = Math.min(a.getId(), b.getId());
        int hi = Math.max(a.getId(), b.getId());
        // The mask stops a negative hi from sign-extending over lo's bits.
        return ((long) lo << 32) | (hi & 0xffffffffL);
    }

    /**
     * Strength is capped at 1.2 because closing is capped at 0.3. Example: closing 0.15 gives
     * strength 0.9. With wa 20 and wb 30, a is pushed 0.9*0.6*2 = 1.08 and b is pushed 0.72.
     */
    private static void bump(ServerPlayer a, int wa, ServerPlayer b, int wb, Vec3 n, double closing) {
        // Lighter players get thrown farther
        double strength = 0.6 + Math.min(closing, 0.3) * 2.0;
        double total = wa + wb;
        push(a, n.scale(-strength * (wb / total) * 2.0));
        push(b, n.scale(strength * (wa / total) * 2.0));

        ServerLevel level = a.serverLevel();
        Vec3 mid = a.position().add(b.position()).scale(0.5);
        level.playSound(null, mid.x, mid.y, mid.z, SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.4f, 0.6f);
        level.playSound(null, mid.x, mid.y, mid.z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.sendParticles(ParticleTypes.CLOUD, mid.x, mid.y + 0.9, mid.z, 10, 0.2, 0.3, 0.2, 0.05);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, mid.x, mid.y + 0.9, mid.z, 3, 0.4, 0.2, 0.4, 0);

        // Shockwave: hurt and knock back living non-player entities around the impact point
        AABB area = new AABB(mid, mid).inflate(SHOCKWAVE_RADIUS, 1.5, SHOCKWAVE_RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> !(e instanceof Player) && e.isAlive())) {
            // Distance is horizontal, so the box's corners outside the radius are skipped.
            double dist = Math.sqrt(e.distanceToSqr(mid.x, e.getY(), mid.z));
            if (dist > SHOCKWAVE_RADIUS) continue;
            // Damage is credited to player a.
            e.hurt(a.damageSources().playerAttack(a), 1.0f);
            // Strength runs from 0.5 at the edge to 1.1 at the centre. Vanilla knockback pushes
            // opposite the given vector, so mobs move away from mid.
            e.knockback(0.5 + 0.6 * (1.0 - dist / SHOCKWAVE_RADIUS), mid.x - e.getX(), mid.z - e.getZ());
        }

        // Impact feedback and advancements for both players
        WeightNetwork.sendImpact(a, ImpactPacket.BELLY_BUMP);
        WeightAdvancements.grant(a, "belly_bump");
        WeightAdvancements.grant(b, "belly_bump");
        WeightNetwork.sendImpact(b, ImpactPacket.BELLY_BUMP);
    }

    private static void push(ServerPlayer p, Vec3 h) {
        // Always a 0.3 upward hop. hurtMarked makes the server send the new velocity to the
        // client.
        p.setDeltaMovement(h.x, 0.3, h.z);
        p.hurtMarked = true;
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        lastFed.remove(id);
        lastPos.remove(id);
        velocity.remove(id);
    }
}
