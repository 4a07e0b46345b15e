/*
 * Server-side player hooks that add weight-dependent motion effects, driven by a per-tick handler
 * that records each player's position and glide state in UUID-keyed maps. The difference between
 * consecutive positions gives the movement vector that the skid, ladder and cart logic all use. A
 * skid stored by startSkid is replayed by tickSkid on later ticks, and onFall cancels fall events
 * while it lasts. Eating duration is scaled separately when item use starts, and logout drops the
 * per-player maps.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.item.GoldenForkItem;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Weight-dependent movement extras: belly skids after heavy elytra landings,
 * ladders breaking under heavy climbers, pushing and kicking minecarts,
 * and slower eating for heavier players.
 */
public class MotionExtras {

    /**
     * A skid needs weight at least 12 and more than 0.35 blocks of horizontal movement on the
     * landing tick.
     */
    public static final int SKID_WEIGHT = 12;

    /**
     * dir is a unit horizontal vector, speed decays every tick, and ticks counts the remaining
     * skid ticks.
     */
    private record Skid(Vec3 dir, double speed, int ticks) {}

    /**
     * These three maps are keyed by player UUID and cleared in onLogout.
     */
    private final Map<UUID, Boolean> wasGliding = new HashMap<>();
    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    private final Map<UUID, Skid> skids = new HashMap<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) return;
        UUID id = sp.getUUID();
        int weight = WeightCapability.getWeightLevel(sp);
        // put returns the previous position, so a player's first tick has no previous entry and
        // counts as zero movement.
        Vec3 prev = lastPos.put(id, sp.position());
        Vec3 moved = prev == null ? Vec3.ZERO : sp.position().subtract(prev);

        // Belly skid: landing from an elytra glide while heavy and moving fast.
        boolean gliding = sp.isFallFlying();
        // A landing is the first tick after gliding ends with the player on the ground;
        // Boolean.TRUE.equals treats a missing entry as not gliding.
        boolean landed = Boolean.TRUE.equals(wasGliding.put(id, gliding)) && !gliding && sp.onGround();
        double hSpeed = Math.sqrt(moved.x * moved.x + moved.z * moved.z);
        if (landed && weight >= SKID_WEIGHT && hSpeed > 0.35) startSkid(sp, moved, hSpeed);
        tickSkid(sp);

        if (weight >= LADDER_BREAK_WEIGHT && WeightConfig.FRAGILE_BLOCKS.get()) tickLadder(sp, moved);
        tickCarts(sp, weight, moved);
    }

    private void startSkid(ServerPlayer sp, Vec3 moved, double speed) {
        Vec3 dir = new Vec3(moved.x, 0, moved.z).normalize();
        // Duration grows with speed and is capped at 24, e.g. 0.5 gives 8 + 10 = 18 ticks and 0.8
        // gives 24.
        int ticks = (int) Math.min(24, 8 + speed * 20);
        skids.put(sp.getUUID(), new Skid(dir, Math.min(0.9, speed), ticks));
        // Slowness outlasts the skid by 55 ticks, so the player stays nearly pinned after sliding.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks + 55, 6, false, false, false));
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1.2F, 0.6F);
        WeightNetwork.sendImpact(sp, ImpactPacket.BELLY_LAND);
        WeightAdvancements.grant(sp, "skid");
    }

    private void tickSkid(ServerPlayer sp) {
        Skid s = skids.get(sp.getUUID());
        if (s == null) return;
        // The skid ends when its ticks run out or the player enters water.
        if (s.ticks() <= 0 || sp.isInWater()) {
            skids.remove(sp.getUUID());
            return;
        }
        // Speed keeps 88% each tick, e.g. 0.9, 0.792, 0.697; vertical motion is left untouched.
        double speed = s.speed() * 0.88;
        skids.put(sp.getUUID(), new Skid(s.dir(), speed, s.ticks() - 1));
        sp.setDeltaMovement(s.dir().x * speed, sp.getDeltaMovement().y, s.dir().z * speed);
        // Flagging the player sends the overridden velocity to the client.
        sp.hurtMarked = true;
        ServerLevel level = sp.serverLevel();
        BlockPos ground = sp.getOnPos();
        BlockState gs = level.getBlockState(ground);
        // Particles of the block slid over; grassy ground is scraped to dirt and plants are flattened.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                gs.isAir() ? Blocks.DIRT.defaultBlockState() : gs), sp.getX(), sp.getY() + 0.1, sp.getZ(),
                6, 0.4, 0.05, 0.4, 0.1);
        if (gs.is(Blocks.GRASS_BLOCK) || gs.is(Blocks.PODZOL) || gs.is(Blocks.MYCELIUM)) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(ground, Blocks.DIRT.defaultBlockState(), 3);
        }
        BlockPos feet = sp.blockPosition();
        BlockState plant = level.getBlockState(feet);
        if (plant.is(BlockTags.FLOWERS) || plant.is(Blocks.SHORT_GRASS)
                || plant.is(Blocks.TALL_GRASS) || plant.is(Blocks.FERN)) {
            level.destroyBlock(feet, false, sp);
        }
        if (sp.tickCount % 4 == 0) level.playSound(null, feet, SoundEvents.GRAVEL_STEP, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @SubscribeEvent
    public void onFall(LivingFallEvent event) {
        // Fall events are cancelled while a skid entry exists for this player.
        if (event.getEntity() instanceof ServerPlayer sp && skids.containsKey(sp.getUUID())) {
            event.setCanceled(true);
        }
    }

    public static final int LADDER_BREAK_WEIGHT = 18;

    private static void tickLadder(ServerPlayer sp, Vec3 moved) {
        // Ladders only break while the player climbs upward at least 0.08 blocks per tick.
        if (!sp.onClimbable() || moved.y < 0.08) return;
        BlockPos pos = sp.blockPosition();
        ServerLevel level = sp.serverLevel();
        // There is a 1 in 80 chance per qualifying tick that the ladder at the player's feet
        // breaks and drops.
        if (level.getBlockState(pos).is(Blocks.LADDER) && level.random.nextInt(80) == 0) {
            level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.2F, 0.8F);
            level.destroyBlock(pos, true, sp);
        }
    }

    // Walking into an empty minecart pushes it; heavy sprinting players kick it hard,
    // at most once per second per cart.
    public static final int CART_KICK_WEIGHT = 16;
    /**
     * Holds the game time at which each cart, by entity id, may be kicked again.
     */
    private final Map<Integer, Long> cartKicked = new HashMap<>();

    private void tickCarts(ServerPlayer sp, int weight, Vec3 moved) {
        // Standing still, below about 0.045 blocks per tick horizontally, or having weight 0
        // pushes nothing.
        if (weight <= 0 || moved.horizontalDistanceSqr() < 0.002) return;

        Vec3 dir = new Vec3(moved.x, 0, moved.z).normalize();
        long now = sp.level().getGameTime();
        for (AbstractMinecart cart : sp.level().getEntitiesOfClass(
                AbstractMinecart.class,
                sp.getBoundingBox().inflate(0.25), c -> !c.isVehicle())) {
            Vec3 to = cart.position().subtract(sp.position());
            // Only carts roughly ahead of the movement direction are pushed: the cosine of the
            // angle must be at least 0.3.
            if (new Vec3(to.x, 0, to.z).normalize().dot(dir) < 0.3) continue;
            boolean kick = sp.isSprinting() && weight >= CART_KICK_WEIGHT
                    && now >= cartKicked.getOrDefault(cart.getId(), 0L);
            // A normal push scales with weight, e.g. 0.1 at weight 10 and 0.15 at weight 20, while
            // a kick adds a fixed 1.2.
            double force = kick ? 1.2 : 0.05 + 0.1 * weight / 20.0;
            cart.setDeltaMovement(cart.getDeltaMovement().add(dir.scale(force)));
            cart.hurtMarked = true;
            if (kick) {
                // The next kick on this cart is allowed 20 ticks later.
                cartKicked.put(cart.getId(), now + 20);
                sp.level().playSound(null, cart.blockPosition(),
                        SoundEvents.ANVIL_LAND, SoundSource.NEUTRAL, 0.4F, 1.4F);
            }
        }
    }

    // Heavier players eat slower; holding the golden fork speeds eating up.
    @SubscribeEvent
    public void onEatStart(LivingEntityUseItemEvent.Start event) {
        LivingEntity e = event.getEntity();
        if (event.getItem().getFoodProperties(e) == null || !(e instanceof Player p)) return;
        // Weight 20 gives 1.3, so a 32-tick meal takes 42 ticks; with the fork, 0.78 makes it 25.
        float factor = 1.0F + 0.3F * WeightCapability.getWeightLevel(p) / 20.0F;
        if (GoldenForkItem.holdsFork(p)) factor *= 0.6F;
        // The factor is kept at or above 0.45, and the rounded duration is never below one tick.
        event.setDuration(Math.max(1, Math.round(event.getDuration() * Math.max(0.45F, factor))));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // cartKicked is keyed by cart, not player, so it is not cleared here.
        UUID id = event.getEntity().getUUID();
        wasGliding.remove(id);
        lastPos.remove(id);
        skids.remove(id);
    }
}
