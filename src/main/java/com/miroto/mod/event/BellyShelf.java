package com.miroto.mod.event;

import com.miroto.mod.capability.WeightCapability;

import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Belly Shelf: at weight 14+, while she sits, her tame cats may walk
 * over and nap on her belly. While one is on, it purrs and her hunger builds
 * more slowly; sneak-clicking it gives it a belly rub. Standing up or losing
 * weight makes the cat hop off.
 */
public class BellyShelf {
    /**
     * The same threshold gates both coming over and staying on. Dropping below it while a cat is
     * on makes the cat slide off with the hurt sound.
     */
    public static final int MIN_WEIGHT = 14;

    private static final int SETTLE_TICKS = 60;   // 3s seated before a cat commits
    private static final int GIVE_UP_TICKS = 200; // a walking cat gives up after this
    private static final double RANGE = 8.0;

    /** Client-side lookups for the synced weight and the belly bob; the
     *  defaults return nothing. */
    public static java.util.function.ToIntFunction<Player> clientWeight = p -> 0;
    public static java.util.function.ToDoubleFunction<Player> clientBob = p -> 0.0;

    /**
     * The server reads the capability. The client goes through the installed lookup, which returns
     * 0 until replaced, so a client-side catSpot treats her as weight 0.
     */
    public static int weight(Player p) {
        return p.level().isClientSide ? clientWeight.applyAsInt(p)
                : WeightCapability.getWeightLevel(p);
    }

    /** Where a seated cat should lie, relative to the carrier: a point on a
     *  weight-scaled ellipse for the belly dome, bobbing with the dome on
     *  the client. */
    public static Vec3 catSpot(Player carrier) {
        // t is weight/20 capped at 1.5, so past weight 30 the spot stops moving. At weight 20, t =
        // 1: centre 10.8, above 7.5.
        float t = Math.min(1.5f, weight(carrier) / 20f);
        float centre = 9.0f + 1.8f * t, above = 5.0f + 2.5f * t;
        // A point part-way down the dome.
        float u = -0.8f, row = centre + u * above;
        // With u = -0.8 the dome factor is sqrt(1 - 0.64) = 0.6. At t = 1, row = 10.8 - 6 = 4.8
        // and forward = (2 + 0.9 + 4.2) / 16 * 0.9375 ≈ 0.416, giving an offset of (0, 1.2, 0.25)
        // plus bob.
        float dome = (float) Math.sqrt(1 - u * u);
        double forward = (2.0 + 0.9 * t + 7.0f * t * dome) / 16.0 * 0.9375;
        double side = 0.0;
        // Bob is zero on the server, so only the client's placement moves with the dome.
        double bob = carrier.level().isClientSide ? clientBob.applyAsDouble(carrier) : 0.0;
        return new Vec3(side, 1.5 - row / 16.0 + bob, forward * 0.6);
    }

    /** Cats that were ordered to sit before walking over. */
    private static final java.util.Set<java.util.UUID> WAS_SITTING = new java.util.HashSet<>();

    /**
     * These four maps are keyed by the player: ticks seated, the cat on its way, ticks it has
     * spent walking, and the exhaustion seen last tick. The static set above is keyed by cat
     * instead.
     */
    private final java.util.Map<UUID, Integer> seated = new java.util.HashMap<>();
    private final java.util.Map<UUID, Cat> coming = new java.util.HashMap<>();
    private final java.util.Map<UUID, Integer> comingFor = new java.util.HashMap<>();
    private final java.util.Map<UUID, Float> lastExhaustion = new java.util.HashMap<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();

        Cat onBelly = catOn(sp);
        // Riding any vehicle counts as sitting; sleeping never does.
        boolean sitting = sp.isPassenger() && !sp.isSleeping();
        int weight = WeightCapability.getWeightLevel(sp);

        if (onBelly != null) {
            if (!sitting || weight < MIN_WEIGHT) {
                hopOff(sp, onBelly, weight < MIN_WEIGHT);
                return;
            }
            // Lie across her belly.
            onBelly.setLying(true);
            float across = sp.yBodyRot + 90f;
            onBelly.setYRot(across);
            onBelly.setYBodyRot(across);
            onBelly.setYHeadRot(across);

            // Uses the player's own tick count, so the purr keeps a 3s rhythm no matter when the
            // cat arrived.
            if (sp.tickCount % SETTLE_TICKS == 0) {
                sp.level().playSound(null, onBelly.getX(), onBelly.getY(), onBelly.getZ(),
                        SoundEvents.CAT_PURR, SoundSource.NEUTRAL, 0.6f, 1.0f);
            }
            if (sp.tickCount % 200 == 0) Expression.mood(sp, Expression.Mood.HAPPY);

            slowHunger(sp);
            return;
        }

        // Not carrying anyone right now.
        lastExhaustion.remove(id);

        // The exhaustion baseline is dropped whenever no cat is on, so the next nap records a
        // fresh one before slowing anything.
        if (!sitting || weight < MIN_WEIGHT) {
            seated.remove(id);
            cancelComing(id);
            return;
        }

        // Counts ticks seated at this weight. Standing or a weight drop resets it, and the 60-tick
        // settle restarts.
        int t = seated.merge(id, 1, Integer::sum);
        if (t < SETTLE_TICKS) return;

        // With no cat on its way, a search runs only on ticks where t is a multiple of 20.
        Cat cat = coming.get(id);
        if (cat == null) {
            // Find a candidate: tame, owned by this player, loose, close.
            if (t % 20 != 0) return;
            cat = nearestCat(sp);
            if (cat == null) return;
            if (cat.isOrderedToSit()) {
                // Let it up so the cat can walk over; the sitting order is
                // restored when it hops off or gives up.
                WAS_SITTING.add(cat.getUUID());
                // Both the order and the pose are cleared, or the cat keeps sitting and never
                // paths over.
                cat.setOrderedToSit(false);
                cat.setInSittingPose(false);
            }
            coming.put(id, cat);
            comingFor.put(id, 0);
        }

        // A cat that died or got on something else is dropped, and its sit order is restored.
        if (!cat.isAlive() || cat.isPassenger()) { cancelComing(id); return; }

        int age = comingFor.merge(id, 1, Integer::sum);
        // Within 2.5 blocks (6.25 squared) the cat gets on. Riding is forced, so the usual mount
        // checks are skipped.
        if (cat.distanceToSqr(sp) < 2.5 * 2.5) {
            cat.startRiding(sp, true);
            // Without this packet her own client doesn't learn it is now carrying the cat.
            syncSelf(sp);
            cat.setLying(true);
            sp.level().playSound(null, cat.getX(), cat.getY(), cat.getZ(),
                    SoundEvents.CAT_AMBIENT, SoundSource.NEUTRAL, 0.7f, 1.2f);
            coming.remove(id);
            comingFor.remove(id);
        } else if (age > GIVE_UP_TICKS) {
            // Took too long to get here; give up.
            cancelComing(id);
        } else if (age % 10 == 1) {
            // age starts at 1, so the path is reissued on ticks 1, 11, 21 and so on, following her
            // if she moves. After 200 ticks the cat gives up.
            cat.getNavigation().moveTo(sp, 1.0);
        }
    }

    /** While a cat naps on her, exhaustion builds at three quarters of the
     *  normal rate. */
    private void slowHunger(ServerPlayer sp) {
        FoodData food = sp.getFoodData();
        float now = food.getExhaustionLevel();
        Float last = lastExhaustion.get(sp.getUUID());
        // Only increases are scaled: going from 1.0 to 1.4 becomes 1.3. A drop is taken as the new
        // baseline unchanged.
        if (last != null && now > last) {
            now = last + (now - last) * 0.75f;
            food.setExhaustion(now);
        }
        lastExhaustion.put(sp.getUUID(), now);
    }

    private static Cat catOn(Player p) {
        // Only the first cat passenger counts.
        for (var e : p.getPassengers()) if (e instanceof Cat c) return c;
        return null;
    }

    private static Cat nearestCat(ServerPlayer sp) {
        Cat best = null;
        double bestD = Double.MAX_VALUE;
        // The search area is a box grown by 8 blocks, not a sphere. The nearest cat wins by
        // squared distance.
        for (Cat c : sp.level().getEntitiesOfClass(Cat.class, sp.getBoundingBox().inflate(RANGE))) {
            if (!c.isTame() || !c.isOwnedBy(sp)) continue;
            // Skips kittens and cats already riding or carrying something.
            if (c.isPassenger() || c.isVehicle() || c.isBaby()) continue;
            double d = c.distanceToSqr(sp);
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    private void cancelComing(UUID id) {
        Cat cat = coming.remove(id);
        comingFor.remove(id);
        if (cat != null) restoreSit(cat);
    }

    private static void hopOff(ServerPlayer sp, Cat cat, boolean slid) {
        cat.stopRiding();
        // Resync right after dismounting so her client drops the cat too.
        syncSelf(sp);
        cat.setLying(false);
        restoreSit(cat);
        sp.level().playSound(null, cat.getX(), cat.getY(), cat.getZ(),
                slid ? SoundEvents.CAT_HURT : SoundEvents.CAT_AMBIENT, SoundSource.NEUTRAL,
                0.6f, slid ? 1.4f : 1.3f);
    }

    /** Sends the player their own passenger list so their client agrees
     *  with the server about the cat mounting or leaving. */
    public static void syncSelf(ServerPlayer sp) {
        sp.connection.send(new ClientboundSetPassengersPacket(sp));
    }

    private static void restoreSit(Cat cat) {
        // Only cats this class stood up are sat back down. A cat that was already loose stays
        // loose.
        if (WAS_SITTING.remove(cat.getUUID())) {
            cat.setOrderedToSit(true);
            cat.setInSittingPose(true);
        }
    }

    /** Belly rubs: sneak-clicking the cat riding on you shows hearts and
     *  makes it purr. */
    @SubscribeEvent
    public void onInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Cat cat)) return;
        // Only a sneak-click on a cat riding this very player counts. Plain clicks fall through to
        // normal handling.
        if (cat.getVehicle() != event.getEntity() || !event.getEntity().isShiftKeyDown()) return;
        // Cancelled on both sides so no normal cat interaction also runs. The particles and sound
        // come from the server only.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                    cat.getX(), cat.getY() + 0.4, cat.getZ(), 3, 0.2, 0.1, 0.2, 0.0);
            level.playSound(null, cat.getX(), cat.getY(), cat.getZ(),
                    SoundEvents.CAT_PURREOW, SoundSource.NEUTRAL, 0.8f, 1.0f);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Puts the cat down and clears all per-player state, so a rejoin starts the settle timer
        // from zero.
        Cat cat = catOn(sp);
        if (cat != null) hopOff(sp, cat, false);
        UUID id = sp.getUUID();
        seated.remove(id);
        cancelComing(id);
        lastExhaustion.remove(id);
    }
}
