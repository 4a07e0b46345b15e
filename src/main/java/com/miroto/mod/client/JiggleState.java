/*
 * Keeps a damped spring for each of three body parts per entity id, driven once per client tick by
 * tick() from changes in each player's motion and read back by get() as a blend of the last two
 * positions. kick() adds velocity to the same map and creates an entry if none exists. tick()
 * steps every player in the level, then drops entries for any id not in that player list, so an
 * impulse for a non-player id lasts at most until the next tick.
 */
package com.miroto.mod.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Per-player spring-damper jiggle, keyed by entity id. Springs are stepped once per client
 * tick from the player's motion and read back with partial-tick interpolation. Entries for
 * players no longer in the level are dropped on each tick.
 */
@OnlyIn(Dist.CLIENT)
public final class JiggleState {
    private JiggleState() {}

    public record Jiggle(float belly, float breasts, float butt) {
        public static final Jiggle NONE = new Jiggle(0f, 0f, 0f);
    }

    private static final class Spring {
        final float stiffness;
        final float damping;
        float x;
        float v;
        float prevX;

        Spring(float stiffness, float damping) {
            this.stiffness = stiffness;
            this.damping = damping;
        }

        /**
         * Velocity decays by damping, then gains the restoring pull -stiffness*x plus the external
         * force; the new velocity then moves x, clamped to [-1.5, 1.5]. For example, the breasts
         * spring at x=1, v=0, force 0 gets v=-0.34 and x=0.66.
         */
        void step(float force) {
            prevX = x;
            v = v * damping + (-stiffness * x + force);
            x = Mth.clamp(x + v, -1.5f, 1.5f);
        }

        float at(float partial) {
            return Mth.lerp(partial, prevX, x);
        }
    }

    private static final class State {
        final Spring belly = new Spring(0.22f, 0.80f);
        final Spring breasts = new Spring(0.34f, 0.78f);
        final Spring butt = new Spring(0.28f, 0.80f);
        double prevVy;
        double prevSpeed;
        boolean prevCrouching;
        boolean seen;
    }

    /**
     * Shared by tick, kick and get; entries are created on demand and pruned only in tick.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    public static void tick(ClientLevel level) {
        Set<Integer> present = new HashSet<>();
        for (Player player : level.players()) {
            present.add(player.getId());
            step(player, STATES.computeIfAbsent(player.getId(), id -> new State()));
        }
        // Runs after stepping, so ids seen this tick survive and departed players' springs are
        // discarded.
        STATES.keySet().retainAll(present);
    }

    private static void step(Player player, State s) {
        Vec3 vel = player.getDeltaMovement();
        double speed = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        boolean crouching = player.isCrouching();
        // On first sight the previous values are seeded from the current ones, so the first step
        // sees no lift, surge or crouch change instead of a jump from zero.
        if (!s.seen) {
            s.prevVy = vel.y;
            s.prevSpeed = speed;
            s.prevCrouching = crouching;
            s.seen = true;
        }
        float lift = (float) (vel.y - s.prevVy);
        float walkPos = player.walkAnimation.position();
        float walkSpeed = Math.min(1f, player.walkAnimation.speed());
        // Gait wave from the walk-animation position, scaled by walk speed capped at 1, so a
        // player standing still contributes 0.
        float step = Mth.sin(walkPos * 0.6662f * 2f) * walkSpeed;
        float surge = (float) (speed - s.prevSpeed);
        // A one-tick pulse whenever crouching switches, in either direction.
        float crouch = crouching != s.prevCrouching ? 0.35f : 0f;

        s.belly.step(lift * 1.6f + step * 0.06f - surge * 2.5f + crouch);
        s.breasts.step(lift * 2.2f + step * 0.1f + crouch);
        s.butt.step(lift * 1.4f + step * 0.07f + crouch * 0.8f);

        s.prevVy = vel.y;
        s.prevSpeed = speed;
        s.prevCrouching = crouching;
    }

    /** Adds a velocity impulse to each part's spring. */
    public static void kick(int entityId, float belly, float breasts, float butt) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.belly.v += belly;
        s.breasts.v += breasts;
        s.butt.v += butt;
    }

    /**
     * Ids with no state give all-zero offsets.
     */
    public static Jiggle get(int entityId, float partial) {
        State s = STATES.get(entityId);
        if (s == null) {
            return Jiggle.NONE;
        }
        return new Jiggle(s.belly.at(partial), s.breasts.at(partial), s.butt.at(partial));
    }
}
