package com.miroto.mod.client;

import com.miroto.mod.curse.CurseBody;
import com.miroto.mod.curse.WinchSeatEntity;
import com.miroto.mod.network.ImpactPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

/**
 * The curse's action animations, layered over the vanilla pose every frame.
 * A move is started by kind and runs for a fixed number of ticks from the
 * game time it started at.
 */
public final class CurseMoves {

    private CurseMoves() {
    }

    /**
     * start is the level game time when the move began; length is in ticks.
     */
    private record Move(int kind, long start, int length) {
    }

    /**
     * Keyed by entity id, with one move per player, so a new start replaces any running move.
     * Entries are only removed by apply() once they have expired.
     */
    private static final Map<Integer, Move> MOVES = new HashMap<>();

    /** Duration in ticks of each move kind. */
    private static int length(int kind) {
        return switch (kind) {
            // Unknown kinds get length 0, so apply() treats them as already expired and removes
            // them.
            case ImpactPacket.SPRINT_FAIL, ImpactPacket.LADDER_SNAP, ImpactPacket.VINE_TEAR -> 30;
            case ImpactPacket.CROUCH_FAIL, ImpactPacket.WINCH_IN -> 20;
            case ImpactPacket.DOOR_BOUNCE, ImpactPacket.BELLY_REACH -> 16;
            case ImpactPacket.DOOR_PEEK, ImpactPacket.CLOTHES_TUG, ImpactPacket.GROWTH_SPURT -> 50;
            case ImpactPacket.CLOTHES_BURST, ImpactPacket.CARRY_FAIL -> 40;
            case ImpactPacket.BELLY_SQUASH, ImpactPacket.RIDE_ON, ImpactPacket.RIDE_OFF -> 14;
            default -> 0;
        };
    }

    public static void start(Player p, int kind) {
        Minecraft mc = Minecraft.getInstance();
        // Kind 56 is a stomp tremor: no pose, just jiggle and screen shake.
        if (kind == ImpactPacket.TREMOR) {
            tremor(p);
            return;
        }
        // Starting time comes from level game time, the same clock apply() measures against.
        MOVES.put(p.getId(), new Move(kind, p.level().getGameTime(), length(kind)));
        switch (kind) {
            case ImpactPacket.VINE_TEAR -> {
                // A dusting of vine particles around the head.
                for (int i = 0; i < 12; i++) {
                    p.level().addParticle(new BlockParticleOption(
                                    ParticleTypes.BLOCK, Blocks.VINE.defaultBlockState()),
                            p.getX() + (p.getRandom().nextDouble() - 0.5), p.getEyeY() + 0.4,
                            p.getZ() + (p.getRandom().nextDouble() - 0.5),
                            0, 0, 0);
                }
            }
            case ImpactPacket.DOOR_BOUNCE, ImpactPacket.BELLY_SQUASH ->
                    JiggleState.kick(p.getId(), 1.4f, 0.8f, 0.4f);
            case ImpactPacket.CLOTHES_BURST ->
                    JiggleState.kick(p.getId(), 1.6f, 1.2f, 0.8f);
            default -> {
            }
        }
        // The screen shake is applied only when the local player is the one performing kind 64.
        if (p == mc.player && kind == ImpactPacket.GROWTH_SPURT) {
            ScreenShake.shake(0.8f);
        }
    }

    /** Jiggles the stomper and shakes the local player's screen, scaled by
     *  distance and the stomper's weight. */
    private static void tremor(Player stomper) {
        JiggleState.kick(stomper.getId(), 0.45f, 0.3f, 0.35f);
        Minecraft mc = Minecraft.getInstance();
        // mc.player is null with no world loaded. The stomper's own screen is not shaken.
        if (mc.player == null || mc.player == stomper) {
            return;
        }
        double d = mc.player.distanceTo(stomper);
        if (d > 16) {
            return;
        }
        // Weight is normalised so 25 gives w=0 and 40 gives w=1. At weight 40 the shake is 0.7
        // right beside the stomper, 0.35 at 8 blocks, and nothing past 16.
        float w = (ClientWeightCache.get(stomper.getId()) - CurseBody.TREMOR) / 15f;
        ScreenShake.shake((0.25f + 0.45f * w) * (float) (1 - d / 16));
    }

    /** Layer the active move for this player onto the vanilla pose. */
    public static void apply(PlayerModel<?> m, AbstractClientPlayer p,
                             float limbSwing, float amount, float age) {
        // The fractional part of age serves as the partial tick.
        float partial = age - (float) Math.floor(age);
        int weight = ClientWeightCache.get(p.getId());
        if (p.getVehicle() instanceof WinchSeatEntity) {
            // On the winch seat: play the harness move while it runs,
            // otherwise hang.
            Move seated = MOVES.get(p.getId());
            // The 99 is only a placeholder, because a null move falls through to hang() anyway.
            float seatedT = seated == null
                    ? 99f : (p.level().getGameTime() - seated.start) + partial;
            // On the seat, only kind 65 is played. Other moves are left in the map and expire
            // normally once the player is off the seat.
            if (seated != null && seated.kind == ImpactPacket.WINCH_IN
                    && seatedT < seated.length) {
                harness(m, seatedT / seated.length);
            } else {
                hang(m, age);
            }
            // The early return still needs done() so the hat follows the seated head pose.
            done(m);
            return;
        }
        // Riding another player.
        if (p.getVehicle() instanceof Player) {
            // ride() and carry() run before the timed move, so an active move overrides any fields
            // they share.
            ride(m, age);
        }
        // Carrying another player.
        if (!p.getPassengers().isEmpty() && p.getFirstPassenger() instanceof Player) {
            carry(m, age);
        }
        Move mv = MOVES.get(p.getId());
        if (mv != null) {
            // Whole ticks since start plus the frame fraction, giving a smooth time within the
            // tick.
            float dt = (p.level().getGameTime() - mv.start) + partial;
            if (dt < mv.length) {
                // 0..1 through the action
                float t = dt / mv.length;
                switch (mv.kind) {
                    // These three moves and spurt receive dt in ticks rather than 0..1, so their
                    // internal thresholds are tick counts.
                    case ImpactPacket.SPRINT_FAIL -> sprintFail(m, dt, age);
                    case ImpactPacket.LADDER_SNAP -> ladderSnap(m, dt, age);
                    case ImpactPacket.VINE_TEAR -> vineTear(m, dt, age);
                    case ImpactPacket.CROUCH_FAIL -> crouchFail(m, t);
                    case ImpactPacket.DOOR_BOUNCE -> doorBounce(m, t);
                    case ImpactPacket.DOOR_PEEK -> peek(m, t);
                    case ImpactPacket.CLOTHES_BURST -> burst(m, t);
                    case ImpactPacket.CLOTHES_TUG -> tug(m, t, age);
                    case ImpactPacket.BELLY_SQUASH -> crash(m, t);
                    case ImpactPacket.BELLY_REACH -> reach(m, t);
                    case ImpactPacket.RIDE_ON -> rideMe(m, t, age);
                    case ImpactPacket.RIDE_OFF -> rideOff(m, t);
                    case ImpactPacket.CARRY_FAIL -> carryFail(m, t, age);
                    case ImpactPacket.GROWTH_SPURT -> spurt(m, dt);
                    case ImpactPacket.WINCH_IN -> harness(m, t);
                    default -> {
                    }
                }
                done(m);
                return;
            }
            // Expiry is lazy: the entry is dropped the first time this player is rendered after
            // the move ends.
            MOVES.remove(p.getId());
        }
        // Waddle runs only when no timed move is playing, at weight 30 or more, on the ground and
        // actually walking.
        if (weight >= 30
                && p.onGround() && !p.isPassenger()
                && amount > 0.05f) {
            waddle(m, limbSwing, amount);
        }
        done(m);
    }

    /** Outer layers track the base pose. */
    private static void done(PlayerModel<?> m) {
        // Must run after every pose change, or the outer layers would lag the limbs.
        m.hat.copyFrom(m.head);
        m.jacket.copyFrom(m.body);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftPants.copyFrom(m.leftLeg);
        m.rightPants.copyFrom(m.rightLeg);
    }

    // ---------- curves ----------

    private static float ease(float x) {
        x = Mth.clamp(x, 0, 1);
        // Smoothstep, clamped so shifted inputs like ease((t - 26) / 4) stay 0 before the start
        // and 1 after the end. ease(0.5) is 0.5.
        return x * x * (3 - 2 * x);
    }

    /** 0..1..0 over [a,b]. */
    private static float hump(float t, float a, float b) {
        // Zero outside (a, b), rising to 1 at the midpoint and falling back to 0.
        if (t <= a || t >= b) return 0;
        return Mth.sin((t - a) / (b - a) * Mth.PI);
    }

    // ---------- continuous watchers ----------

    /** Heavy players rock side to side while walking. */
    private static void waddle(PlayerModel<?> m, float limbSwing, float amount) {
        // Strength saturates at 1 once amount reaches 0.625.
        float strength = Math.min(1f, amount * 1.6f);
        // 0.6662 is the limb-swing frequency vanilla uses, so the rock stays in step with the
        // legs.
        float step = Mth.sin(limbSwing * 0.6662f);
        m.body.zRot += step * 0.12f * strength;
        m.head.zRot -= step * 0.05f * strength;
        // Damp the vanilla swing and splay the limbs outward.
        m.rightArm.xRot *= 0.4f;
        m.leftArm.xRot *= 0.4f;
        m.rightArm.zRot += 0.4f * strength;
        m.leftArm.zRot -= 0.4f * strength;
        m.rightLeg.xRot *= 0.7f;
        m.leftLeg.xRot *= 0.7f;
        m.rightLeg.zRot += 0.08f * strength;
        m.leftLeg.zRot -= 0.08f * strength;
    }

    // ---------- riding / carrying ----------

    /** Hanging from the winch seat: arms overhead, legs dangling, a slow sway. */
    private static void hang(PlayerModel<?> m, float age) {
        float swing = Mth.sin(age * 0.09f);
        m.body.zRot = swing * 0.07f;
        // Absolute values replace the vanilla pose. harness() ends on the same -2.95 and 0.18, so
        // the handover from harness to hang has no jump.
        m.rightArm.xRot = m.leftArm.xRot = -2.95f;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        m.rightArm.zRot = 0.18f;
        m.leftArm.zRot = -0.18f;
        float dangle = Mth.sin(age * 0.13f) * 0.18f;
        m.rightLeg.xRot = 0.10f + dangle;
        m.leftLeg.xRot = 0.10f - dangle;
        m.rightLeg.zRot = 0.05f;
        m.leftLeg.zRot = -0.05f;
        m.head.xRot = -0.35f; // looking up
    }

    /** Riding another player: arms out, legs forward with a slight bob. */
    private static void ride(PlayerModel<?> m, float age) {
        m.rightArm.xRot = m.leftArm.xRot = -0.55f;
        m.rightArm.zRot = 0.15f;
        m.leftArm.zRot = -0.15f;
        m.rightLeg.xRot = m.leftLeg.xRot = -1.25f + Mth.sin(age * 0.2f) * 0.08f;
    }

    /** Carrying another player: arms forward and turned in. */
    private static void carry(PlayerModel<?> m, float age) {
        m.rightArm.xRot = m.leftArm.xRot = -1.15f + Mth.sin(age * 0.15f) * 0.04f;
        m.rightArm.yRot = -0.45f;
        m.leftArm.yRot = 0.45f;
        m.rightArm.zRot = m.leftArm.zRot = 0f;
    }

    // ---------- timed moves ----------

    /** A short lunge, then bent over panting until it eases off. */
    private static void sprintFail(PlayerModel<?> m, float t, float age) {
        if (t < 8f) {
            float l = hump(t / 8f, 0, 1);
            m.body.xRot = 0.3f * l;
            m.rightArm.xRot = -1.0f * l;
            m.leftArm.xRot = 0.8f * l;
            return;
        }
        // Bent over panting, arms dangling.
        float k = ease((t - 8f) / 6f) * (1 - ease((t - 26f) / 4f));
        float pant = Mth.sin(age * 1.1f) * 0.06f;
        m.body.xRot = 0.35f * k + pant * k;
        m.head.xRot = 0.5f * k;
        m.rightArm.xRot = m.leftArm.xRot = -0.6f * k;
        m.rightArm.zRot = 0.25f * k;
        m.leftArm.zRot = -0.25f * k;
        // 2.0 is the resting arm height that crouchFail and tug also return to, with the bounce
        // added on top.
        m.rightArm.y = m.leftArm.y = 2.0f + 1.2f * k * Math.abs(Mth.sin(age * 0.55f));
    }

    /** A grab overhead, then flailing arms and legs. */
    private static void ladderSnap(PlayerModel<?> m, float t, float age) {
        if (t < 6f) {
            // The grab: both arms up.
            m.rightArm.xRot = m.leftArm.xRot = -2.8f;
            m.rightArm.zRot = 0.1f;
            m.leftArm.zRot = -0.1f;
            m.body.xRot = 0.05f * Mth.sin(age * 3f);
            return;
        }
        float flail = Mth.sin(age * 1.4f);
        m.rightArm.xRot = -2.5f + flail * 0.7f;
        m.leftArm.xRot = -2.5f - flail * 0.7f;
        m.rightArm.zRot = 0.6f;
        m.leftArm.zRot = -0.6f;
        m.rightLeg.xRot = -0.5f + flail * 0.3f;
        m.leftLeg.xRot = -0.5f - flail * 0.3f;
        m.body.xRot = -0.25f;
        m.head.xRot = -0.4f;
    }

    /** Arms raised, pulled down over the first 8 ticks, then held. */
    private static void vineTear(PlayerModel<?> m, float t, float age) {
        // The pull completes by tick 8 and is then held for the rest of the 30 ticks.
        float pull = ease(t / 8f);
        m.rightArm.xRot = -2.8f + 1.6f * pull;
        m.leftArm.xRot = -2.8f + 0.6f * pull + Mth.sin(age * 1.2f) * 0.4f * pull;
        m.rightArm.zRot = 0.2f;
        m.leftArm.zRot = -0.5f * pull;
        m.body.xRot = -0.3f * pull;
        m.head.xRot = 0.4f * pull;
    }

    /** A sagging dip, then a head shake as it recovers. */
    private static void crouchFail(PlayerModel<?> m, float t) {
        float dip = hump(t, 0f, 0.6f);
        m.rightLeg.xRot = -0.25f * dip;
        m.leftLeg.xRot = -0.25f * dip;
        m.body.y = 1.2f * dip;
        m.head.y = 1.2f * dip;
        m.rightArm.y = m.leftArm.y = 2.0f + 1.2f * dip;
        m.body.xRot = 0.15f * dip;
        // The head shake starts after the dip ends at 0.6 and shrinks with (1 - t) to nothing at
        // the end.
        m.head.yRot = t > 0.6f ? Mth.sin((t - 0.6f) * 40f) * 0.25f * (1 - t) : 0f;
    }

    /** Knocked back with the arms thrown out. */
    private static void doorBounce(PlayerModel<?> m, float t) {
        float k = hump(t, 0f, 1f);
        m.body.xRot = -0.3f * k;
        m.head.xRot = -0.2f * k;
        m.rightArm.xRot = -0.8f * k;
        m.leftArm.xRot = -0.8f * k;
        m.rightArm.zRot = 0.7f * k;
        m.leftArm.zRot = -0.7f * k;
    }

    /** Lean out one way, then the other, then a head shake. */
    private static void peek(PlayerModel<?> m, float t) {
        // side swings to +1 by t=0.175, back through 0 at 0.35, and to -1 by 0.525.
        float side = hump(t, 0f, 0.35f) - hump(t, 0.35f, 0.7f);
        m.body.zRot = 0.25f * side;
        m.head.zRot = 0.3f * side;
        m.head.yRot = -0.4f * side;
        m.rightArm.zRot = 0.3f * Math.abs(side);
        m.leftArm.zRot = -0.3f * Math.abs(side);
        if (t > 0.7f) {
            float hide = (t - 0.7f) / 0.3f;
            m.head.yRot = Mth.sin(hide * Mth.PI * 4) * 0.35f * (1 - hide);
            m.body.xRot = -0.1f * hump(hide, 0, 1);
        }
    }

    /** Arms fling out, then come in to cover. */
    private static void burst(PlayerModel<?> m, float t) {
        float pop = hump(t, 0f, 0.45f);
        // cover starts at 0.4 while the pop is still ending at 0.45, so the arms flow straight
        // into covering.
        float cover = ease((t - 0.4f) / 0.3f);
        m.rightArm.zRot = 1.2f * pop;
        m.leftArm.zRot = -1.2f * pop;
        m.rightArm.xRot = m.leftArm.xRot = -0.3f * pop - 0.9f * cover;
        m.rightArm.yRot = -0.5f * cover;
        m.leftArm.yRot = 0.5f * cover;
        m.head.xRot = 0.6f * Math.max(pop, cover);
        m.body.xRot = -0.12f * pop;
    }

    /** Repeated pulls with both hands in front, then a release. */
    private static void tug(PlayerModel<?> m, float t, float age) {
        // k fades the whole pose out between t 0.75 and 0.95.
        float k = 1f - ease((t - 0.75f) / 0.2f);
        // |sin(5πt)| gives five pulls across the move.
        float pull = Math.abs(Mth.sin(t * Mth.PI * 5f)) * k;
        m.rightArm.xRot = m.leftArm.xRot = -0.45f - 0.25f * pull;
        m.rightArm.yRot = -0.55f * k;
        m.leftArm.yRot = 0.55f * k;
        m.rightArm.y = m.leftArm.y = 2.0f + 1.5f * pull;
        m.body.yRot = Mth.sin(t * Mth.PI * 3f) * 0.12f * k;
        m.body.xRot = 0.15f * k;
        m.head.xRot = 0.55f * k;
        if (t > 0.8f) {
            // The release flick overrides the arm height set above during the last fifth of the
            // move.
            float s = hump(t, 0.8f, 1f);
            m.rightArm.zRot = 0.45f * s;
            m.leftArm.zRot = -0.45f * s;
            m.rightArm.y = m.leftArm.y = 2.0f - 1.2f * s;
        }
    }

    /** A brief lean back with the arms out. */
    private static void crash(PlayerModel<?> m, float t) {
        float k = hump(t, 0f, 1f);
        m.body.xRot = -0.15f * k;
        m.head.xRot = -0.1f * k;
        m.rightArm.zRot = 0.3f * k;
        m.leftArm.zRot = -0.3f * k;
    }

    /** A twist and reach forward with the right arm. */
    private static void reach(PlayerModel<?> m, float t) {
        float k = hump(t, 0f, 1f);
        m.body.yRot = 0.35f * k;
        m.body.zRot = -0.2f * k;
        m.rightArm.xRot = -1.45f * k;
        m.rightArm.zRot = -0.35f * k;
        m.head.yRot = 0.3f * k;
        m.head.xRot = 0.35f * k;
    }

    /** Scrambling arms and legs that settle as the move ends. */
    private static void rideMe(PlayerModel<?> m, float t, float age) {
        float k = 1f - ease(t);
        float s = Mth.sin(age * 1.5f) * k;
        m.rightArm.xRot = -1.6f + s * 0.6f;
        m.leftArm.xRot = -1.6f - s * 0.6f;
        m.rightLeg.xRot = -0.8f - s * 0.5f;
        m.leftLeg.xRot = -0.8f + s * 0.5f;
        m.body.xRot = 0.3f * k;
    }

    /** Arms up and legs forward in a single hop. */
    private static void rideOff(PlayerModel<?> m, float t) {
        float k = hump(t, 0f, 1f);
        m.rightArm.xRot = m.leftArm.xRot = -2.2f * k;
        m.rightArm.zRot = 0.3f * k;
        m.leftArm.zRot = -0.3f * k;
        m.body.xRot = -0.3f * k;
        m.rightLeg.xRot = m.leftLeg.xRot = -0.6f * k;
    }

    /** Straining to lift: arms forward and trembling, body leaning back. */
    private static void carryFail(PlayerModel<?> m, float t, float age) {
        float lift = hump(t, 0f, 0.85f);
        float shake = Mth.sin(age * 3.3f) * 0.05f * lift;
        m.rightArm.xRot = m.leftArm.xRot = -0.8f - 0.5f * lift + shake;
        m.rightArm.yRot = -0.35f;
        m.leftArm.yRot = 0.35f;
        m.body.xRot = -0.22f * lift;
        m.head.xRot = -0.25f * lift;
        m.rightLeg.zRot = 0.12f * lift;
        m.leftLeg.zRot = -0.12f * lift;
    }

    /** Still for the first 10 ticks, then arms flung wide with a pulse,
     *  easing off over the last 20 ticks. */
    private static void spurt(PlayerModel<?> m, float t) {
        if (t < 10f) {
            m.rightArm.zRot = 0.15f;
            m.leftArm.zRot = -0.15f;
            m.rightArm.xRot = m.leftArm.xRot = 0f;
            m.head.xRot = 0.2f * (t / 10f);
            return;
        }
        // thrash fades over ticks 30–50, ending with the 50-tick move. pump peaks at tick 14 and
        // is zero from tick 18.
        float thrash = 1f - ease((t - 30f) / 20f);
        float pump = hump(Math.min(1f, (t - 10f) / 8f), 0f, 1f);
        m.rightArm.zRot = 0.15f + 1.0f * thrash + 0.2f * pump;
        m.leftArm.zRot = -0.15f - 1.0f * thrash - 0.2f * pump;
        m.rightArm.xRot = m.leftArm.xRot = -0.2f * thrash;
        m.head.xRot = 0.7f * thrash;
        m.body.xRot = -0.12f * pump;
    }

    /** Arms sweep up into the hanging pose over the first half of the move. */
    private static void harness(PlayerModel<?> m, float t) {
        // Doubling t makes the arms reach the full hanging angle by halfway and hold it after.
        float up = ease(t * 2.0f);
        m.rightArm.xRot = m.leftArm.xRot = -2.95f * up;
        m.rightArm.zRot = 0.18f * up;
        m.leftArm.zRot = -0.18f * up;
        // Head back, looking up.
        m.head.xRot = -0.35f * up;
    }
}
