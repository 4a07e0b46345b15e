package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.WedgePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * "Stuck in the doorway" — a heavy player can get wedged in a gap. While wedged they are held in
 * place; wiggling, taking damage, nearby mobs and eating something greasy fill a meter, and once
 * it is full they pop free. Slimming down frees them too, and after a long wait they give up and
 * back out.
 * <p>
 * Another player can help: pushing or sprinting into them shoves them through, and right-clicking
 * them with an empty hand pulls them back out.
 */
public class Wedge {

    // How long (in ticks) before they give up and back out on their own.
    public static final int GIVE_UP_TICKS = 2400; // 2 minutes
    // Ticks after being freed before another wedge can be rolled.
    public static final int COOLDOWN = 60; // 3s

    public static final class State {
        final BlockPos gap;
        final Direction dir;      // direction they pop out when pushed through
        final Vec3 hold;
        boolean locked;
        float meter;
        final int need;
        int ticks;
        /**
         * Starts far in the past so the first wiggle passes the 3-tick limit and the meter drains
         * from the start.
         */
        int lastWiggle = -100;

        State(BlockPos gap, Direction dir, int weight) {
            this.gap = gap;
            this.dir = dir;
            this.hold = Vec3.atBottomCenterOf(gap);
            // Weight 14 gives need 8, and each level above adds 3, so weight 16 needs 14. Below 14
            // the tick handler frees them at once, so a locked wedge never runs on a need under 8.
            this.need = 8 + (weight - Squeeze.STUCK_WEIGHT) * 3;
        }
    }

    private static final Map<UUID, State> WEDGED = new HashMap<>();
    private static final Map<UUID, Long> cooldown = new HashMap<>();

    /** Is this player currently wedged in a doorway? */
    public static boolean isWedged(Player p) {
        State s = WEDGED.get(p.getUUID());
        return s != null && s.locked;
    }

    /** Server: roll for getting wedged; always fails while on cooldown. */
    static boolean rollWedge(ServerPlayer sp, int weight) {
        if (sp.level().getGameTime() < cooldown.getOrDefault(sp.getUUID(), 0L)) return false;
        // Weight 14 gives 1/8, weight 20 gives 7/8, and weight 21 and up is capped at 0.9. At
        // weight 13 or less the chance is zero or negative, so the roll never succeeds.
        float chance = Math.min(0.9f, (weight - Squeeze.STUCK_WEIGHT + 1) / 8f);
        return sp.getRandom().nextFloat() < chance;
    }

    /** Server: start tracking a pending wedge; it locks once they step into the gap. */
    static void begin(ServerPlayer sp, BlockPos gap, Direction dir, int weight) {
        State s = new State(gap, dir, weight);
        WEDGED.put(sp.getUUID(), s);
        sync(sp, s);
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        State s = WEDGED.get(sp.getUUID());
        if (s == null) return;
        ServerLevel level = sp.serverLevel();
        if (!s.locked) {
            // Not wedged yet — walk into the gap to get wedged.
            if (sp.blockPosition().equals(s.gap)) {
                s.locked = true;
                // Only X and Z are snapped to the gap centre; Y is kept so they are not pulled up
                // or down.
                sp.teleportTo(s.hold.x, sp.getY(), s.hold.z);
                level.playSound(null, sp.blockPosition(), SoundEvents.WOOD_HIT,
                        SoundSource.PLAYERS, 1.2f, 0.6f);
                level.playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH,
                        SoundSource.PLAYERS, 1f, 0.5f);
                sp.displayClientMessage(Component.literal(
                        "You're stuck in the doorway! Wiggle free: tap left/right."), true);
                WeightAdvancements.grant(sp, "wedged");
                sp.getPersistentData().putBoolean("miroto_wedged", true);
                Expression.blush(sp, 2, "wedged");
                sync(sp, s);
            } else if (++s.ticks > 100 || sp.position().distanceTo(s.hold) > 3) {
                WEDGED.remove(sp.getUUID());
            }
            return;
        }
        // The counter carries on from the pending phase, so ticks spent pending also count toward
        // GIVE_UP_TICKS.
        s.ticks++;
        // Stay pinned in place.
        double off = sp.position().distanceTo(new Vec3(s.hold.x, sp.getY(), s.hold.z));
        // Moved too far by something else, such as a teleport or a fall. The state is cleared
        // without the pop or a message.
        if (off > 2.5 || Math.abs(sp.getY() - s.hold.y) > 2.0) {
            free(sp, s, null, null);
            return;
        }
        // The small tolerance avoids teleporting every tick for tiny drift.
        if (off > 0.15) sp.teleportTo(s.hold.x, sp.getY(), s.hold.z);

        int weight = WeightCapability.getWeightLevel(sp);
        // Lost enough weight — slide on through.
        if (weight < Squeeze.STUCK_WEIGHT) {
            free(sp, s, s.dir, "You've slimmed down enough to slide out.");
            return;
        }
        if (s.ticks >= GIVE_UP_TICKS) {
            free(sp, s, s.dir.getOpposite(), "You gave up and backed out.");
            return;
        }
        // Teamwork: a friend pushing toward you (or sprinting into you) shoves you free.
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(0.35), o -> o != sp && o.isAlive())) {
            Vec3 toward = sp.position().subtract(other.position());
            Vec3 move = other.getDeltaMovement();
            if (!(other instanceof ServerPlayer friend)) {
                // Each mob adds this every tick it stays in range, so several mobs fill the meter
                // faster.
                s.meter += 0.05f; // a mob bumping against the wedge helps a little
                continue;
            }
            // Only horizontal movement counts: the helper's velocity has to point at the stuck
            // player, or the helper has to be sprinting. The first helper who qualifies ends the
            // loop.
            if (new Vec3(move.x, 0, move.z).dot(toward) > 0.01 || friend.isSprinting()) {
                teamwork(sp, friend);
                free(sp, s, s.dir, "Shoved free by " + friend.getGameProfile().getName() + "!");
                return;
            }
        }
        // Meter drains when not struggling.
        if (s.ticks - s.lastWiggle > 20 && s.meter > 0) s.meter = Math.max(0, s.meter - 0.05f);
        if (s.meter >= s.need) {
            WeightAdvancements.grant(sp, "self_made");
            free(sp, s, s.dir, "*POP!* You wriggled free!");
            return;
        }
        // Ambient feedback: muffled squish while stuck.
        if (s.ticks % 60 == 30) {
            level.playSound(null, sp.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
                    SoundSource.PLAYERS, 1f, 0.5f);
            level.playSound(null, sp.blockPosition(), SoundEvents.LADDER_STEP,
                    SoundSource.BLOCKS, 0.8f, 0.6f);
        }
        // Regular sync every 5 ticks keeps clients up to date with changes that send nothing, such
        // as mob bumps and drain.
        if (s.ticks % 5 == 0) sync(sp, s);
    }

    /** One wiggle tap. Rate-limited; no-op if not wedged. */
    public static void wiggle(ServerPlayer sp, boolean breathingIn) {
        State s = WEDGED.get(sp.getUUID());
        if (s == null || !s.locked) return;
        if (s.ticks - s.lastWiggle < 3) return; // at most one wiggle every 3 ticks
        boolean hurt = sp.getHealth() < sp.getMaxHealth() * 0.5f;
        // Base 1.0, 1.5 when breathing in, and times 1.5 again below half health, so at most 2.25
        // per tap. At need 8 that is 4 strong taps or 8 plain ones.
        s.meter += (breathingIn ? 1.5f : 1.0f) * (hurt ? 1.5f : 1f);
        s.lastWiggle = s.ticks;
        sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH_SMALL,
                SoundSource.PLAYERS, 0.6f, 0.8f + sp.getRandom().nextFloat() * 0.3f);
        sync(sp, s);
    }

    /** Taking damage while wedged helps you pop free. */
    @SubscribeEvent
    public void onHurt(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        State s = WEDGED.get(sp.getUUID());
        if (s == null || !s.locked) return;
        s.meter += 3.0f;
        sync(sp, s);
    }

    /** Eating something greasy while wedged helps you slip free. */
    @SubscribeEvent
    public void onEat(LivingEntityUseItemEvent.Finish e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        State s = WEDGED.get(sp.getUUID());
        if (s == null || !s.locked) return;
        if (!greasy(e.getItem())) return;
        // Half the need per greasy item, so two of them fill an empty meter. The pop happens on
        // the next tick check.
        s.meter += s.need / 2.0f;
        sp.displayClientMessage(Component.literal("You slather yourself in grease."), true);
        sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
                SoundSource.PLAYERS, 1.2f, 1.3f);
        WeightAdvancements.grant(sp, "butterfingers");
        sync(sp, s);
    }

    private static boolean greasy(ItemStack stack) {
        return stack.is(Items.COOKIE)
                || stack.is(Items.PORKCHOP)
                || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.PUMPKIN_PIE)
                || stack.is(WeightItems.CREAM_PUFF.get())
                || stack.is(WeightItems.GAIN_COOKIE.get());
    }

    /** Right-click a wedged player with an empty hand → they get pulled back out. */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getTarget() instanceof ServerPlayer stuck)) return;
        if (!(e.getEntity() instanceof ServerPlayer friend)) return;
        if (!friend.getMainHandItem().isEmpty()) return;
        State s = WEDGED.get(stuck.getUUID());
        if (s == null || !s.locked) return;
        teamwork(stuck, friend);
        free(stuck, s, s.dir.getOpposite(), "Pulled free by " + friend.getGameProfile().getName() + "!");
        // Cancelled so the empty-hand click does nothing else to the target.
        e.setCanceled(true);
    }

    /** Both the stuck player and the helper earn the teamwork advancement. */
    private static void teamwork(ServerPlayer stuck, ServerPlayer friend) {
        WeightAdvancements.grant(stuck, "teamwork");
        WeightAdvancements.grant(friend, "teamwork");
    }

    private static void free(ServerPlayer sp, State s, Direction out, String message) {
        // The state is removed first, so later events this tick see the player as free.
        WEDGED.remove(sp.getUUID());
        cooldown.put(sp.getUUID(), sp.level().getGameTime() + COOLDOWN);
        // Tell the clients to clear the wedge state.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                sp, new WedgePacket(sp.getId(), WedgePacket.FREE, 0f, 1));
        // A null direction only clears the state, with no pop, sound or message. Death, dimension
        // change and being knocked out of place use this.
        if (out == null) return;
        ServerLevel level = sp.serverLevel();
        Vec3 to = Vec3.atBottomCenterOf(s.gap.relative(out));
        sp.teleportTo(to.x, sp.getY(), to.z);
        // The pop — give them a little shove out of the gap.
        sp.setDeltaMovement(out.getStepX() * 0.35, 0.15, out.getStepZ() * 0.35);
        // Flags the velocity change so it is sent to the client.
        sp.hurtMarked = true;
        // Slowness III for 1.5 seconds, with no particles or icon.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, false, false));
        level.playSound(null, sp.blockPosition(), SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, sp.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP,
                SoundSource.PLAYERS, 1.5f, 0.6f);
        level.sendParticles(ParticleTypes.POOF, s.hold.x, sp.getY() + 1, s.hold.z,
                12, 0.3, 0.4, 0.3, 0.05);
        if (message != null) sp.displayClientMessage(Component.literal(message), true);
    }

    private static void sync(ServerPlayer sp, State s) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                sp, new WedgePacket(sp.getId(), s.locked ? WedgePacket.LOCKED : WedgePacket.SQUEEZE, s.meter, s.need));
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp && (Object) WEDGED.get(sp.getUUID()) instanceof State s) {
            free(sp, s, null, null); // just drop the state
        }
    }

    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp && (Object) WEDGED.get(sp.getUUID()) instanceof State s) free(sp, s, null, null);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Logging out also clears the cooldown, and no clear packet is sent.
        WEDGED.remove(e.getEntity().getUUID());
        cooldown.remove(e.getEntity().getUUID());
    }
}
