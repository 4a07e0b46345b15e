/*
 * Layers weight-dependent animation over the vanilla player model pose on the client, along with
 * the particles, local sounds and JiggleState kicks that go with it. tick runs once per client
 * tick: it keeps one State per player id in STATES, calls step to count down every timer and
 * advance the smoothed blends, and then drops entries for ids that are no longer among the level's
 * players. The public start and set methods only write fields of the same State, creating it if
 * needed, so their effects appear once step and apply next read it. At render time apply reads one
 * player's State together with other client caches and runs the first matching pose in a fixed
 * priority order, returning after most of them; the everyday-movement branch instead stacks small
 * adjustments and sums them into one forward lean that it applies last. Accessors such as
 * fallPose, rollOut, rollSpin, floatAmount and snow read State and interpolate previous and
 * current values by the partial tick.
 */
package com.miroto.mod.client;

import com.miroto.mod.block.BeanBagSeatEntity;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.block.HammockSeatEntity;
import com.miroto.mod.block.TreadmillBlock;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.event.ActionHandler;
import com.miroto.mod.event.BedStruggleHandler;
import com.miroto.mod.event.Emotes;
import com.miroto.mod.event.Expression;
import com.miroto.mod.event.SocialHandler;
import com.miroto.mod.event.Squeeze;
import com.miroto.mod.event.WeightImpactHandler;
import com.miroto.mod.gym.BikeSeatEntity;
import com.miroto.mod.item.GoldenForkItem;
import com.miroto.mod.network.ImpactPacket;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side, weight-aware player animations: per-player state is stepped
 * every client tick and then applied on top of the vanilla model pose.
 */
@OnlyIn(Dist.CLIENT)
public final class WeightAnimations {
    /**
     * No instances are made; all state lives in the static STATES map.
     */
    private WeightAnimations() {}

    /**
     * Catch-breath only triggers at or above this cached weight; below it step clears any pending
     * jump burst every tick.
     */
    private static final int BREATH_MIN_WEIGHT = 6;
    /**
     * A sprint must have run at least this many consecutive ticks before it ends for the
     * catch-breath pose to start.
     */
    private static final int SPRINT_TICKS_FOR_BREATH = 40;
    /**
     * Jump timestamps older than this many game ticks drop out of jumpTimes, so only jumps inside
     * this span count toward a burst.
     */
    private static final int JUMP_WINDOW_TICKS = 200;
    private static final int JUMPS_FOR_BREATH = 3;
    /**
     * After a jump burst, breath waits until the player is on the ground and at least this many
     * ticks have passed since the last jump.
     */
    private static final int SETTLE_TICKS_AFTER_JUMP = 15;
    /**
     * Length of the burp pose; step counts burpTicks down from here, and the pose in apply fades
     * out over the last six ticks.
     */
    private static final int BURP_TICKS = 26;
    /**
     * Length of the belly bump; while it runs, step forces the charge target to zero and stepIdle
     * treats the player as not still.
     */
    private static final int BUMP_TICKS = 14;
    /** Bed-struggle cycle: rock up, push up, flop back. */
    private static final int BED_STRUGGLE_TICKS = 80;
    private static final float HAND_REACH = 10.5f;

    /** Ticks into the burp at which the release callback runs. */
    private static final int BURP_RELEASE_AT = 10;
    /**
     * Below this weight stepFall never marks the player airborne, so no fall pose builds up from
     * free fall.
     */
    private static final int IMPACT_MIN_WEIGHT = 12;
    /** Butt landing: ticks sitting, then total ticks including the get-up. */
    private static final int BUTT_SIT = 30;
    /**
     * The get-up runs from tick 30 to tick 50, the 20-tick span fallPose divides by when easing
     * back up.
     */
    private static final int BUTT_TOTAL = 50;
    /** Belly landing: ticks lying, then total ticks including the get-up. */
    private static final int BELLY_LIE = 25;
    /**
     * The belly get-up runs from tick 25 to tick 55, the 30-tick span fallPose eases over.
     */
    private static final int BELLY_TOTAL = 55;
    /**
     * Ticks the lie-down emote takes to tip onto the back; fallPose and applyEmote both ease over
     * this span, and breathing kicks wait until it has passed.
     */
    private static final float LIE_TICKS = 14.0f;

    /**
     * Per-player animation state, written by step and the start and set methods and read by the
     * render-time methods. Most int fields are countdowns in ticks where zero or less means
     * inactive; emote, idle and impactKind use -1 for none.
     */
    private static final class State {
        /**
         * Consecutive ticks spent sprinting, zeroed on the first tick without sprint; it is
         * compared against SPRINT_TICKS_FOR_BREATH on the tick sprinting stops.
         */
        int sprintTicks;
        boolean wasSprinting;
        boolean wasOnGround = true;
        boolean jumpsPending;
        /**
         * Game times of recent jumps, oldest first; step trims from the front, so the size is the
         * number of jumps within JUMP_WINDOW_TICKS.
         */
        final Deque<Long> jumpTimes = new ArrayDeque<>();
        long lastJump;
        /**
         * breathTicks counts down the catch-breath pose and breathTotal keeps its starting length,
         * so breath() can compute how many ticks have elapsed for the fade-in.
         */
        int breathTicks;
        int breathTotal;
        int burpTicks;
        int bumpTicks;
        int struggleTicks;
        /**
         * liftTicks counts one bench rep down from liftTotal; stepSweat treats the tick where it
         * equals liftTotal - 1 as a rep.
         */
        int liftTicks;
        int liftTotal;
        /**
         * Countdown of the roll out of bed; when it reaches zero in step, the belly landing
         * starts.
         */
        int rollTicks;
        int slimeTicks;
        int nauseaTicks;
        int runTicks;
        int jumpStreak;
        int sweatTicks;
        /**
         * Ticks until the next cold-breath puff; it only counts down while the biome is cold
         * enough and the player is out of water and awake.
         */
        int breathIn;
        /**
         * Index into Emotes.ALL, or -1; emoteAge counts ticks since the emote started.
         */
        int emote = -1;
        int emoteAge;
        boolean possessed;
        boolean bracing;
        int floatTicks;
        int annoyedTicks;
        int flailTicks;
        int flailCooldown;
        float snowBelly;
        float snowChest;
        float snowButt;
        int noticeTicks;
        double lastVx;
        double lastVz;
        int stillTicks;
        /**
         * Index into IDLES for the running fidget, or -1; idleAge and idleLen are its progress and
         * its length in ticks.
         */
        int idle = -1;
        int idleAge;
        int idleLen = 40;
        /**
         * stillTicks value at which the next idle may start; it is reset to 200 whenever the
         * player stops being still.
         */
        int nextIdleAt = 200;
        /**
         * Head yaw from the previous tick, so that a head turn of more than 2 degrees breaks
         * stillness.
         */
        float lastHeadYaw;
        int rumbleTicks;
        int stretchTicks;
        /**
         * Game time of the last jump or lift rep, used to space the sweat jump streak.
         */
        long lastJumpTick;
        boolean sweatWasOnGround = true;
        /**
         * Y where the current climb began, or NaN while the player is not on a climbable block in
         * the air.
         */
        float climbFrom = Float.NaN;
        boolean rolling;
        /**
         * Tumble angle this tick and last tick, interpolated by rollSpin.
         */
        float rollAngle;
        float rollAnglePrev;
        /**
         * Unit horizontal direction of the last tumble movement; the default points along +Z so
         * that rollSpin has an axis before any movement.
         */
        float rollDirX;
        float rollDirZ = 1.0f;
        int dizzyTicks;
        /**
         * Start position and bed direction for the roll out of bed, both set by startRollOut.
         */
        Vec3 rollFrom;
        Direction rollBed;
        // Smoothed lean into a nearby heavy body.
        float chargePrev;
        /**
         * Current smoothed lean, eased 30 percent of the way toward chargeTarget each tick;
         * chargePrev keeps last tick's value for interpolation.
         */
        float charge;
        /**
         * One-shot callback that step runs once the burp reaches BURP_RELEASE_AT, then clears.
         */
        Runnable burpRelease;
        // Falls and landings: airborne tracking, the interpolated fall blend,
        // the landing kind (0 butt, 2 belly) and the bounce tail.
        boolean airborne;
        boolean fallButt;
        boolean bouncing;
        /**
         * Highest Y seen since the player became airborne.
         */
        double peakY;
        /**
         * Fall blend from last tick and from this tick, each in 0..1 and moved at most 0.2 per
         * tick, so it takes five ticks to reach full.
         */
        float fallPrev;
        float fallCur;
        /**
         * -1 none, 0 butt landing, 2 belly flop; impactTicks counts up from zero until the total
         * for that kind is reached.
         */
        int impactKind = -1;
        int impactTicks;
        /**
         * Ticks since a belly bounce began; the bounce holds the fall blend at full until this
         * passes 120.
         */
        int bounceTicks;
        /**
         * Belly-slide flag; fallPose returns a fixed belly-down pose while it is set.
         */
        boolean sliding;
    }

    /**
     * Keyed by entity id. Start methods create entries with computeIfAbsent, so an id can gain
     * state before its player is stepped; tick removes ids that are not among the level's players
     * at the end of each pass.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();
    public static final float ROLL_PIVOT = 0.5f;
    public static final float ROLL_DROP = 0.3f;

    public static void tick(ClientLevel level) {
        // Ids seen in this pass; any other key in STATES is stale and is removed below.
        Set<Integer> present = new HashSet<>();
        long now = level.getGameTime();
        for (Player p : level.players()) {
            present.add(p.getId());
            State s = STATES.computeIfAbsent(p.getId(), id -> new State());
            // Each player is stepped once per call, in the order level.players() returns them.
            step(p, s, now);
        }
        // Removes state for players that left or were never in this level, including entries that
        // start methods made for such ids, so their animations end with them.
        STATES.keySet().retainAll(present);
    }

    /** Starts a burp; the release callback runs once the burp reaches its jolt. */
    public static void startBurp(int entityId, Runnable release) {
        // Restarting a burp partway resets the count and replaces the pending callback, so an
        // earlier callback that has not yet run never runs.
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.burpTicks = BURP_TICKS;
        s.burpRelease = release;
    }

    /** How strongly this heavy player is leaning into a nearby heavy body: 0 none, ~1
     *  for a firm push. The one moving toward the other pushes fully, the other
     *  braces at half strength. */
    private static float chargeTarget(Player p) {
        // No lean for light players, while airborne or while riding; the other body must also be
        // at or above BUMP_WEIGHT.
        if (ClientWeightCache.get(p.getId()) < SocialHandler.BUMP_WEIGHT || !p.onGround() || p.isPassenger()) return 0f;
        // Per-tick horizontal velocity, taken from the change since the previous tick's position
        // rather than from delta movement.
        Vec3 vp = new Vec3(p.getX() - p.xo, 0, p.getZ() - p.zo);
        float best = 0f;
        for (Player q : p.level().players()) {
            if (q == p || ClientWeightCache.get(q.getId()) < SocialHandler.BUMP_WEIGHT) continue;
            Vec3 d = new Vec3(q.getX() - p.getX(), 0, q.getZ() - p.getZ());
            double dist = d.length();
            // Only bodies within 4 blocks count; a near-zero distance is skipped because the
            // normal below divides by it.
            if (dist > 4.0 || dist < 0.001) continue;
            // Unit horizontal vector from this player toward the other one.
            Vec3 n = d.scale(1 / dist);
            Vec3 vq = new Vec3(q.getX() - q.xo, 0, q.getZ() - q.zo);
            // Only while the two are closing in on each other.
            if (vp.subtract(vq).dot(n) < 0.04) continue;
            // Nearness falls linearly from 1 at 1.2 blocks to 0 at 4 blocks; for example, at 2
            // blocks it is 1 - 0.8 / 2.8 = 0.71.
            float near = (float) Mth.clamp(1.0 - (dist - 1.2) / 2.8, 0, 1);
            // Full strength when this player itself moves toward the other at more than 0.02
            // blocks per tick; otherwise it is the one being pushed and braces at half strength,
            // so at 2 blocks it returns 0.36.
            float role = vp.dot(n) > 0.02 ? 1.0f : 0.5f;
            // When several heavy bodies are near, the strongest candidate wins.
            best = Math.max(best, near * role);
        }
        return best;
    }

    /** Starts a 4-second bed-lock struggle cycle. */
    public static void startBedStruggle(int entityId) {
        // Overwrites any struggle in progress with a fresh 80 ticks; apply shows it only while the
        // player is sleeping.
        STATES.computeIfAbsent(entityId, id -> new State()).struggleTicks = BED_STRUGGLE_TICKS;
    }

    /** Starts the roll out of bed. */
    public static void startRollOut(Player p) {
        State s = STATES.computeIfAbsent(p.getId(), id -> new State());
        // Clears any struggle so that apply falls through to the stiff roll pose instead.
        s.struggleTicks = 0;
        s.rollTicks = BedStruggleHandler.ROLL_TICKS;
        s.rollFrom = p.position();
        // Falls back to the facing direction when the player has no bed orientation, so rollBed is
        // set whenever rollTicks runs.
        s.rollBed = p.getBedOrientation() != null ? p.getBedOrientation() : p.getDirection();
    }

    /** Roll out of bed: offset from the player's position, roll angle in degrees,
     *  body yaw, and how far the view is lifted. */
    public record Roll(Vec3 offset, float angle, float bodyYaw, float lift) {}

    public static Roll rollOut(Player p, float partial) {
        State s = STATES.get(p.getId());
        // No roll unless one is running and its start position was recorded.
        if (s == null || s.rollTicks <= 0 || s.rollFrom == null) return null;
        final int total = BedStruggleHandler.ROLL_TICKS;
        // Progress from 0 to 1 across ROLL_TICKS, including the partial tick, so the motion stays
        // smooth between ticks.
        float u = Mth.clamp((total - s.rollTicks + partial) / total, 0, 1);
        // Smoothstep easing: u = 0.5 gives 0.5 and u = 0.25 gives 0.156, so the roll starts and
        // ends slowly.
        float eased = u * u * (3 - 2 * u);
        Direction bed = s.rollBed;
        // Unit vector of the bed direction; both ends of the path are pulled back against it.
        Vec3 along = Vec3.atLowerCornerOf(bed.getNormal());
        // The path starts 1.3 blocks back from where the roll began and ends 0.9 blocks back from
        // the current position.
        Vec3 from = s.rollFrom.subtract(along.scale(1.3));
        Vec3 to = p.position().subtract(along.scale(0.9));
        // Small hop in the middle of the roll.
        Vec3 path = from.add(to.subtract(from).scale(eased))
            .add(0, 0.12 * Mth.sin(u * Mth.PI), 0);
        // Travel vector, used only to choose which way to spin.
        Vec3 side = to.subtract(from);
        Vec3 right = Vec3.atLowerCornerOf(bed.getClockWise().getNormal());
        // Spins positive when the travel has a component toward the bed's clockwise side and
        // negative otherwise, so the roll turns toward the side the player ends up on.
        float sign = side.dot(right) >= 0 ? 1 : -1;
        // The lift grows with weight without a cap: weight 20 gives 0.42 and weight 30 gives 0.52.
        float e = ClientWeightCache.get(p.getId()) / 20f;
        // The offset is relative to the current position; at the end the angle reaches 180
        // degrees, a half roll, and the body yaw faces away from the bed direction.
        return new Roll(path.subtract(p.position()), sign * eased * 180f, bed.getOpposite().toYRot(), 0.22f + 0.2f * e);
    }

    // --- Tumbling: a curled ball spinning with movement, then a dizzy spell. ---

    /** Starts tumbling. */
    public static void startRoll(int entityId) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.rolling = true;
        // Clears any leftover dizzy spell from a previous tumble.
        s.dizzyTicks = 0;
    }

    /** Ends tumbling and starts the dizzy spell. */
    public static void stopRoll(int entityId) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.rolling = false;
        // 50 ticks of dizziness; apply's wobble strength is min(1, ticks / 15), so it fades over
        // the last 15 ticks, and step spawns stars around the head every third tick.
        s.dizzyTicks = 50;
    }

    /**
     * angle grows by the distance moved divided by 0.55 each tick, as a ball of radius 0.55
     * rolling that far would turn; the axis lies in the horizontal plane.
     */
    public record RollSpin(float angle, float axisX, float axisZ) {}

    /** The tumble angle plus an axis perpendicular to the last rolling direction. */
    public static RollSpin rollSpin(int entityId, float partial) {
        State s = STATES.get(entityId);
        // Null outside a tumble, so callers draw no spin.
        if (s == null || !s.rolling) return null;
        // The axis (dirZ, -dirX) is the travel direction turned a quarter turn in the horizontal
        // plane, the axis a ball rolling that way spins about.
        return new RollSpin(Mth.lerp(partial, s.rollAnglePrev, s.rollAngle), s.rollDirZ, -s.rollDirX);
    }

    /** Curled-ball pose for tumbling: everything drawn to the body. */
    private static void applyRollCurl(PlayerModel<?> m) {
        // Body pitch for the curl, in radians.
        final float curl = 1.35f;
        float cos = Mth.cos(curl);
        float sin = Mth.sin(curl);
        // Body rotated about the hip pivot; head and arms follow it.
        float shift = 12.0f - 12.0f * cos;
        float fwd = -12.0f * sin;
        m.body.xRot = curl;
        m.body.y = shift; m.body.z = fwd;
        m.head.y = shift; m.head.z = fwd; m.head.xRot = 0.9f;
        // Shoulders sit 2 pixels down the body, so they follow the rotated body by 2cos and 2sin.
        m.rightArm.y = m.leftArm.y = shift + 2.0f * cos;
        m.rightArm.z = m.leftArm.z = fwd + 2.0f * sin;
        // Arm pitch is taken relative to the tilted body, which folds the arms in against it.
        m.rightArm.xRot = m.leftArm.xRot = curl - 1.7f;
        m.rightArm.yRot = 0.3f; m.leftArm.yRot = -0.3f;
        m.rightArm.zRot = m.leftArm.zRot = 0f;
        m.rightLeg.xRot = m.leftLeg.xRot = -1.45f;
        // The hat overlay copies the head so that it stays aligned after the head changes.
        m.hat.copyFrom(m.head);
    }

    /** Dizzy wobble, scaled by strength in (0,1]. */
    private static void applyDizzy(PlayerModel<?> m, float age, float strength) {
        // Additive offsets layered on whatever pose came before; apply keeps going after this
        // call, so later poses can still replace it. All three sways share the 0.45 rate, with the
        // body's one radian out of phase.
        m.head.zRot += Mth.sin(age * 0.45f) * 0.25f * strength;
        m.head.xRot += Mth.cos(age * 0.45f) * 0.15f * strength;
        m.body.zRot += Mth.sin(age * 0.45f + 1) * 0.06f * strength;
        m.rightArm.zRot += 0.3f * strength;
        m.leftArm.zRot -= 0.3f * strength;
        m.hat.copyFrom(m.head);
    }

    /**
     * Decides when the player starts sweating and drips water particles while sweatTicks lasts.
     * Three things trigger it: 60 ticks of running, a streak of three jumps or lift reps each less
     * than 30 ticks apart, or climbing 5 blocks in one climb. Any trigger refills sweatTicks to
     * 100.
     */
    private static void stepSweat(Player p, State s) {
        long now = p.level().getGameTime();
        // Running on a moving treadmill counts the same as sprinting on the ground.
        boolean running = (p.isSprinting() && p.onGround()) || onRunningTreadmill(p);
        s.runTicks = running ? s.runTicks + 1 : 0;
        // Jump streak: rising edges of actual jumps or lift reps with close spacing.
        boolean jumped = s.sweatWasOnGround && !p.onGround() && p.getY() > p.yo && !p.isPassenger();
        // step decrements liftTicks before this runs, so liftTicks == liftTotal - 1 holds exactly
        // on the first tick after startLift, counting each rep once.
        boolean rep = s.liftTotal > 0 && s.liftTicks == s.liftTotal - 1;
        if (jumped || rep) {
            // A jump within 30 ticks of the previous one extends the streak; a later jump restarts
            // it at 1.
            s.jumpStreak = now - s.lastJumpTick < 30 ? s.jumpStreak + 1 : 1;
            s.lastJumpTick = now;
        }
        s.sweatWasOnGround = p.onGround();
        // Records the height where the climb began; touching the ground or leaving the climbable
        // clears it, so the 5-block test measures one continuous climb.
        if (p.onClimbable() && !p.onGround()) {
            if (Float.isNaN(s.climbFrom)) s.climbFrom = (float) p.getY();
        } else s.climbFrom = Float.NaN;
        boolean climbed = !Float.isNaN(s.climbFrom) && p.getY() - s.climbFrom >= 5;
        // While possessed, no trigger counts and any sweat is cut to at most 30 remaining ticks.
        if (s.possessed) {
            s.runTicks = 0; s.jumpStreak = 0; s.climbFrom = Float.NaN;
            s.sweatTicks = Math.min(s.sweatTicks, 30);
        } else if (s.runTicks >= 60 || s.jumpStreak >= 3 || climbed) {
            s.sweatTicks = 100;
        }
        // In water the countdown pauses rather than running down.
        if (s.sweatTicks > 0 && !p.isInWater()) {
            s.sweatTicks--;
            float heat = 0.6f;
            // Hot biomes, with a base temperature of 1.5 or more, raise the heat factor from 0.6
            // to 1.0.
            if (p.level().getBiome(p.blockPosition()).value().getBaseTemperature() >= 1.5f) heat += 0.4f;
            // Drip chance per tick: weight 9 in a normal biome gives 0.6 * (0.12 + 0.2) = 0.19,
            // and weight 20 in a hot one gives 1.0 * (0.12 + 0.44) = 0.56; from about weight 40 in
            // heat it exceeds 1, so a drip falls every tick.
            float chance = heat * (0.12f + ClientWeightCache.get(p.getId()) / 45f);
            RandomSource rng = p.level().random;
            if (rng.nextFloat() >= chance) return;
            // Drops spawn within 45 percent of the bounding width on each side, between 1.1 and
            // 1.8 blocks up.
            double w = p.getBbWidth() * 0.45;
            p.level().addParticle(ParticleTypes.FALLING_WATER,
                p.getX() + (rng.nextDouble() - 0.5) * 2 * w,
                p.getY() + 1.1 + rng.nextDouble() * 0.7,
                p.getZ() + (rng.nextDouble() - 0.5) * 2 * w, 0, 0, 0);
        }
    }

    /** Cold-air breath puffs from the face, more and faster while panting. */
    private static void stepBreath(Player p, State s) {
        // The early returns come before the countdown, so breathIn holds its value in warm biomes,
        // in water and while sleeping, and resumes from there.
        Level level = p.level();
        if (p.isInWater() || p.isSleeping()) return;
        if (!level.getBiome(p.blockPosition()).value().coldEnoughToSnow(p.blockPosition())) return;
        // Panting means sweating, or more than 20 ticks of running.
        boolean panting = s.sweatTicks > 0 || s.runTicks > 20;
        if (--s.breathIn > 0) return;
        // Next puff in 14 to 23 ticks while panting, otherwise in 50 to 59.
        s.breathIn = (panting ? 14 : 50) + level.random.nextInt(10);
        float e = ClientWeightCache.get(p.getId()) / 20f;
        Vec3 look = p.getLookAngle();
        // Puff count: weight 20 while panting gives 4 + 3 = 7; e is not capped, so heavier players
        // puff more, for example 10 at weight 40.
        int puffs = (panting ? 4 : 2) + (int)(3 * e);
        for (int i = 0; i < puffs; i++) {
            // Each puff starts 0.35 blocks ahead along the look direction, 0.12 below eye height,
            // and drifts slowly forward and up.
            level.addParticle(ParticleTypes.WHITE_SMOKE,
                p.getX() + look.x * 0.35, p.getEyeY() - 0.12, p.getZ() + look.z * 0.35,
                look.x * 0.03 + (level.random.nextDouble() - 0.5) * 0.01, 0.012,
                look.z * 0.03 + (level.random.nextDouble() - 0.5) * 0.01);
        }
    }

    // --- Emote preview: when set, overrides the live emote pose. ---
    public static int previewEmote = -1;
    /**
     * Age in ticks for the preview; apply passes it to applyEmote for any player that reaches that
     * point while previewEmote is set, and fallPose skips the lie-down tilt while a preview is
     * set.
     */
    public static float previewEmoteAge;

    // --- Floating: wide, still belly bobbing in water. ---

    private static void stepFloat(Player p, State s) {
        // Water height on the player; floating needs more than 0.05 and less than 1.2.
        double depth = p.getFluidHeight(FluidTags.WATER);
        // Horizontal distance moved since last tick; floating requires less than 0.03.
        double moved = Math.sqrt((p.getX() - p.xo) * (p.getX() - p.xo) + (p.getZ() - p.zo) * (p.getZ() - p.zo));
        boolean floating = p.isInWater() && depth > 0.05 && depth < 1.2
            && moved < 0.03 && !p.isPassenger() && !p.isCrouching()
            && ClientWeightCache.get(p.getId()) >= WaterFloat.FLOAT_WEIGHT;
        // Any tick that breaks a condition resets the count, which restarts the two-second settle.
        s.floatTicks = floating ? s.floatTicks + 1 : 0;
        // Splash ring every so often once floating has settled.
        if (s.floatTicks > 40 && s.floatTicks % 25 == 0) {
            RandomSource rng = p.level().random;
            // Eight splash particles at random angles on a 0.8-block ring at the water height, on
            // ticks 50, 75, 100 and so on.
            for (int i = 0; i < 8; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                p.level().addParticle(ParticleTypes.SPLASH,
                    p.getX() + Math.cos(a) * 0.8, p.getY() + depth, p.getZ() + Math.sin(a) * 0.8, 0, 0.05, 0);
            }
        }
    }

    /** 0..1 float-pose blend, fading in after two seconds of floating. */
    public static float floatAmount(int entityId, float partial) {
        State s = STATES.get(entityId);
        // No blend during the first 40 ticks of floating.
        if (s == null || s.floatTicks <= 40) return 0;
        // Ramps over 15 ticks: at floatTicks 48 with partial 0.5 it is 8.5 / 15 = 0.57, and it
        // reaches 1 at tick 55.
        return Math.min(1f, (s.floatTicks - 40 + partial) / 15f);
    }

    /** Spread-eagle float: arms out flat, legs slightly apart, slow bob. */
    private static void applyFloat(PlayerModel<?> m, float age, float amount) {
        float a = amount;
        // A bob of 0.06 radians on a slow cycle of about 52 ticks.
        float bob = Mth.sin(age * 0.12f) * 0.06f;
        m.rightArm.zRot = Mth.lerp(a, m.rightArm.zRot, 1.3f + bob);
        m.leftArm.zRot = Mth.lerp(a, m.leftArm.zRot, -1.3f - bob);
        m.rightArm.xRot = Mth.lerp(a, m.rightArm.xRot, 0f);
        m.leftArm.xRot = Mth.lerp(a, m.leftArm.xRot, 0f);
        m.rightLeg.zRot = Mth.lerp(a, m.rightLeg.zRot, 0.45f);
        m.leftLeg.zRot = Mth.lerp(a, m.leftLeg.zRot, -0.45f);
        // Leg pitch is set outright rather than blended, so the legs stop swinging even at a
        // partial blend.
        m.rightLeg.xRot = m.leftLeg.xRot = 0f;
        m.head.xRot = Mth.lerp(a, m.head.xRot, -0.2f);
        m.hat.copyFrom(m.head);
    }

    // --- Idle fidgets: played after standing still for a while, picked by weight band. ---

    /** Name + weight band + base length (ticks). */
    private record Idle(String name, int minWeight, int maxWeight, int ticks) {}

    /** The first fifteen are picked by weight band; zip, rub and flex have their own conditions. */
    private static final Idle[] IDLES = {
        new Idle("stretch", 0, 8, 50), new Idle("bounce", 0, 6, 40),
        new Idle("glance", 0, 12, 50), new Idle("headscratch", 0, 10, 40),
        new Idle("belt", 6, 16, 45), new Idle("scratch", 4, 18, 40),
        new Idle("crumbs", 6, 18, 50), new Idle("sigh", 4, 20, 45),
        new Idle("prod", 14, 24, 45), new Idle("lean", 15, 40, 70),
        new Idle("heave", 14, 40, 60), new Idle("hoist", 16, 30, 60),
        new Idle("shift", 22, 40, 80), new Idle("doze", 24, 40, 100),
        new Idle("toes", 22, 40, 70), new Idle("zip", 0, 40, 64),
        new Idle("rub", 0, 40, 60), new Idle("flex", 0, 40, 50)
    };
    /** Special idle indices: zip needs a stuck jacket, rub a bloated belly, flex muscle. */
    private static final int ZIP_IDLE = 15, RUB_IDLE = 16, FLEX_IDLE = 17;
    /** Length of the annoyed sit-down pose. */
    public static final int ANNOYED_TICKS = 90;
    /** Minimum weight for snow to settle on the body. */
    public static final int SNOW_WEIGHT = 15;
    /**
     * Length of the snow-notice sequence in ticks; stepSnow and applyNotice split it at BRUSH_FROM
     * and SHAKE_FROM.
     */
    private static final int NOTICE_TICKS = 64;
    /**
     * Brushing runs from tick 10 to tick 41, and the butt shake from tick 42 to tick 63.
     */
    private static final int BRUSH_FROM = 10, SHAKE_FROM = 42;
    /**
     * Back-stretch length; apply plays a half sine across it.
     */
    public static final int STRETCH_TICKS = 45;
    /** Arm dimensions in model pixels used by the hands-on-belly clearance scan. */
    private static final float ARM_LEN = 10.5f, SHOULDER_Y = 2f, ARM_REACH = 0.625f;
    /**
     * Offset that benchBarHeight adds to the bar height and applyBench removes again.
     */
    private static final float SHOULDER_UP = 0.125f;
    public static final float SQUEEZE_TURN = 80f;
    /**
     * The heavy posture in apply starts at this weight.
     */
    public static final int POSTURE_WEIGHT = 8;
    /**
     * Back lean per unit of posture strength in apply.
     */
    private static final float POSTURE_LEAN = 0.105f;

    /**
     * Stretch factor from weight: 1 at weight 0 and 1.7 at weight 20, rising to 2.0 at weight 40
     * and capping there. A 50-tick stretch at weight 10 runs round(50 * 1.35) = 68 ticks.
     */
    private static int idleLength(Idle idle, int weight) {
        float slow = 1.0f + 0.7f * Math.min(1f, weight / 20f)
            + 0.3f * Mth.clamp((weight - 20) / 20f, 0, 1);
        return Math.round(idle.ticks() * slow);
    }

    /** Whether an idle may be picked for this player right now. */
    private static boolean idleAllowed(Player p, int pick, boolean zipStuck, int weight) {
        // The three special idles ignore weight bands and use their own tests.
        if (pick == ZIP_IDLE) return zipStuck;
        // Belly rub needs a ClientBody bloat above 0.25, and flex needs a muscle value of 8 or
        // more.
        if (pick == RUB_IDLE) return ClientBody.get(p.getId()).bloat() > 0.25f;
        if (pick == FLEX_IDLE) return ClientBody.get(p.getId()).muscle() >= 8f;
        Idle i = IDLES[pick];
        // Weight bands include both ends.
        return weight >= i.minWeight() && weight <= i.maxWeight();
    }

    /** A zipped jacket that no longer closes all the way at the current weight. */
    private static boolean zipStuck(Player p) {
        Wardrobe w = ClothingClient.wardrobe(p.getId());
        // Only a custom wardrobe can report a stuck zip.
        if (w == null || !w.custom()) return false;
        ItemStack jacket = w.get(ClothingSlot.JACKET);
        // Stuck means the jacket zips, is zipped, and ClothingWear.zipTop returns a positive value
        // at the current weight.
        return ClothingWear.zips(jacket)
            && ClothingWear.of(jacket).zipped()
            && ClothingWear.zipTop(ClientWeightCache.get(p.getId())) > 0;
    }

    /**
     * Counts still ticks, then starts, runs and ends idle fidgets. Movement, a head turn over 2
     * degrees, item use, a swing, crouching, riding, sleep, water, an emote, possession, bracing
     * or a bump each reset the count and cancel the idle. After nextIdleAt still ticks (200 at
     * first) an idle is picked and the next one is scheduled.
     */
    private static void stepIdle(Player p, State s) {
        // Sum of per-axis movement since last tick, vertical included.
        double moved = Math.abs(p.getX() - p.xo) + Math.abs(p.getY() - p.yo) + Math.abs(p.getZ() - p.zo);
        // Turning the head counts as moving.
        boolean turned = Math.abs(Mth.wrapDegrees(p.getYHeadRot() - s.lastHeadYaw)) > 2f;
        s.lastHeadYaw = p.getYHeadRot();
        boolean still = moved < 0.001 && !turned && p.onGround() && !p.isCrouching() && !p.isUsingItem()
            && p.swingTime == 0 && !p.isPassenger() && !p.isSleeping() && !p.isInWater()
            && s.emote < 0 && !s.possessed && !s.bracing && s.bumpTicks <= 0;
        if (!still) {
            s.stillTicks = 0; s.idle = -1; s.nextIdleAt = 200;
            return;
        }
        s.stillTicks++;
        // While an idle runs, its effects fire each tick, and it ends once idleAge reaches
        // idleLen; the next pick then waits for nextIdleAt.
        if (s.idle >= 0) {
            s.idleAge++;
            stepIdleEffects(p, s);
            if (s.idleAge >= s.idleLen) s.idle = -1;
            return;
        }
        // No pick before the scheduled still time, or while the snow-notice pose runs.
        if (s.stillTicks < s.nextIdleAt || s.noticeTicks > 0) return;
        int weight = ClientWeightCache.get(p.getId());
        RandomSource rng = p.level().random;
        boolean stuck = zipStuck(p);
        int pick;
        // Special idles are tried first, each with its own odds: zip 1 in 3 when stuck, rub 1 in 2
        // when bloated, flex 1 in 5 when muscular. A random weight-band idle is drawn only when
        // none of these is chosen.
        if (stuck && rng.nextInt(3) == 0) pick = ZIP_IDLE;
        else if (ClientBody.get(p.getId()).bloat() > 0.25f && rng.nextInt(2) == 0) pick = RUB_IDLE;
        else if (ClientBody.get(p.getId()).muscle() >= 8f && rng.nextInt(5) == 0) pick = FLEX_IDLE;
        else {
            // Up to 50 random draws among the first fifteen entries; at a weight no band covers,
            // nothing is picked this tick, and since nextIdleAt is unchanged the next tick tries
            // again.
            int tries = 0;
            do { pick = rng.nextInt(15); } // only the weight-band idles
            while (!idleAllowed(p, pick, stuck, weight) && ++tries < 50);
            if (tries >= 50) return; // no fitting idle at this weight
        }
        s.idle = pick;
        s.idleAge = 0;
        s.idleLen = idleLength(IDLES[pick], weight);
        // The next idle is due 200 to 399 still ticks after this one ends: with stillTicks at 200
        // and a 68-tick idle, that is between tick 468 and tick 667.
        s.nextIdleAt = s.stillTicks + s.idleLen + 200 + rng.nextInt(200);
    }

    /** Sounds, particles and jiggle kicks for the running idle. */
    private static void stepIdleEffects(Player p, State s) {
        // t is ticks into the idle and len its stretched length; most event ticks are fractions of
        // len and so scale with weight, while zip's events sit at fixed ticks.
        int t = s.idleAge, len = s.idleLen;
        // Weight factor, capped at 1 from weight 20 up.
        float e = Math.min(1f, ClientWeightCache.get(p.getId()) / 20f);
        // Dispatch is by idle name; a name with no case here falls to the default, which does
        // nothing.
        switch (IDLES[s.idle].name()) {
            case "scratch" -> {
                // A small kick every 8 ticks, at ticks 4, 12, 20 and so on.
                if (t % 8 == 4) JiggleState.kick(p.getId(), 0.2f + 0.2f * e, 0.15f, 0.05f);
            }
            case "belt" -> {
                // One kick two thirds of the way through, using integer division: a belt idle at
                // weight 10 lasts 61 ticks, so the kick lands at tick 40.
                if (t == len * 2 / 3) JiggleState.kick(p.getId(), 0.3f + 0.4f * e, 0.3f, 0.1f);
            }
            case "bounce" -> {
                if (t % 10 == 5) JiggleState.kick(p.getId(), 0.15f, 0.25f, 0.15f);
            }
            case "crumbs" -> {
                // Bread crumbs falling down the front.
                if (t > len / 3 && t < len * 4 / 5 && t % 3 == 0) {
                    // Crumbs fall every third tick from a third to four fifths of the way through,
                    // spawned 0.4 blocks ahead at weight 0 and 0.8 at weight 20.
                    Vec3 look = p.getLookAngle();
                    p.level().addParticle(new ItemParticleOption(
                            ParticleTypes.ITEM, new ItemStack(Items.BREAD)),
                        p.getX() + look.x * (0.4 + 0.4 * e), p.getY() + 0.9, p.getZ() + look.z * (0.4 + 0.4 * e), 0, -0.05, 0);
                }
            }
            case "prod" -> {
                // One strong kick a third of the way in, when applyIdle's poke peaks.
                if (t == len / 3) JiggleState.kick(p.getId(), 1.0f + 0.4f * e, 0.4f, 0.2f);
            }
            case "hoist" -> {
                if (t == len * 3 / 5) JiggleState.kick(p.getId(), 1.3f, 0.6f, 0.4f);
            }
            // Kicks whenever t modulo a quarter of the length equals an eighth of it: a shift idle
            // at weight 22 lasts 138 ticks, so kicks fall at ticks 17, 51, 85 and 119.
            case "shift" -> {
                // The weight transfer onto each leg.
                if (t % (len / 4) == len / 8) JiggleState.kick(p.getId(), 0.6f, 0.4f, 0.6f);
            }
            // Heave and doze share a breath cloud at tick 10 of every 20, 0.4 blocks ahead and
            // just below eye height.
            case "heave", "doze" -> {
                // Slow breath clouds.
                if (t % 20 == 10) p.level().addParticle(ParticleTypes.CLOUD,
                    p.getX() + p.getLookAngle().x * 0.4, p.getEyeY() - 0.15, p.getZ() + p.getLookAngle().z * 0.4,
                    0, 0.01, 0);
            }
            case "zip" -> {
                // Three tugs at the zip, then an annoyed give-up.
                if (t == 14 || t == 20 || t == 26) {
                    // Each tug plays a high-pitched chain step with a small kick.
                    p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.CHAIN_STEP, SoundSource.PLAYERS, 0.6f, 1.6f, false);
                    JiggleState.kick(p.getId(), 0.35f, 0.2f, 0.05f);
                }
                // At tick 46 comes the give-up, with an annoyed expression, an equip sound and a
                // bigger kick; applyIdle starts the slump on the same tick.
                if (t == 46) {
                    ClientExpression.show(p.getId(), Expression.Mood.ANNOYED);
                    p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.ARMOR_EQUIP_CHAIN.value(),
                        SoundSource.PLAYERS, 0.7f, 1.2f, false);
                    JiggleState.kick(p.getId(), 0.6f, 0.3f, 0.1f);
                }
            }
            default -> {}
        }
    }

    /** Idle poses; t is ticks into the idle. */
    private static void applyIdle(PlayerModel<?> m, AbstractClientPlayer p, State s, float t) {
        // u is progress from 0 to 1, and env is a fade that rises over envWidth ticks at the start
        // and falls over the same span before the end; envWidth is the larger of 6 and 15 percent
        // of the length. For a 68-tick idle envWidth is 10.2, so at t = 5 env is 0.49.
        int len = s.idleLen;
        float u = Mth.clamp(t / len, 0, 1);
        float envWidth = Math.max(6f, len * 0.15f);
        float env = Mth.clamp(Math.min(t / envWidth, (len - t) / envWidth), 0, 1);
        // Arm pitch that rests the hands on the front of the body, worked out from the body shape;
        // most belly poses pitch the arms to minus this value.
        float onBelly = handsOnBelly(p, 0.25f);
        float e = Math.min(1f, ClientWeightCache.get(p.getId()) / 20f);
        // Heavier bodies move through the idle more slowly.
        float rate = 1.0f / (1.0f + 0.7f * e);
        float ft = t * rate;
        // Dispatch by name, as in stepIdleEffects; flex falls to the default branch.
        switch (IDLES[s.idle].name()) {
            case "stretch" -> {
                // Arms overhead, then ease back.
                float up = Mth.sin(u * Mth.PI);
                m.rightArm.xRot = Mth.lerp(up, m.rightArm.xRot, -2.9f);
                m.leftArm.xRot = Mth.lerp(up, m.leftArm.xRot, -2.9f);
                m.rightArm.zRot = Mth.lerp(up, m.rightArm.zRot, -0.25f);
                m.leftArm.zRot = Mth.lerp(up, m.leftArm.zRot, 0.25f);
                m.head.xRot -= 0.35f * up;
                // Model y grows downward, so a negative lift raises every part; at the top of the
                // stretch the body rises 1.2 pixels.
                lift(m, -1.2f * up);
            }
            case "bounce" -> {
                // Hops follow |sin|, so the body only ever rises, and env fades them in and out.
                float hop = Math.abs(Mth.sin(ft * 0.6f)) * env;
                lift(m, -1.0f * hop);
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, 0.15f * Mth.sin(ft * 0.6f));
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -0.15f * Mth.sin(ft * 0.6f));
            }
            case "glance" -> {
                // Looks to one side, then the other.
                float look = u < 0.5f ? Mth.sin(u * 2 * Mth.PI) : -Mth.sin((u - 0.5f) * 2 * Mth.PI);
                // The look curve is a sine over the first half and its negative over the second:
                // first one side, then the other.
                m.head.yRot += 0.9f * look * env;
                m.body.yRot += 0.15f * look * env;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -0.15f); // hands come up slightly
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -0.15f);
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.12f);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.12f);
            }
            case "headscratch" -> {
                // The right arm reaches up to the head with a small scratching oscillation.
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -2.6f + 0.10f * Mth.sin(ft * 1.8f));
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, -0.6f);
                m.head.zRot += 0.15f * env;
                m.head.xRot += 0.10f * env;
            }
            case "scratch" -> {
                // One hand scratches at the belly.
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly * 0.6f + 0.12f * Mth.sin(ft * 1.6f));
                // The elbow flares out more with weight, from 0.35 to 0.6.
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.35f + 0.25f * e);
                m.head.zRot += 0.08f * env;
            }
            case "belt" -> {
                // Hitching happens only in the first 65 percent of the idle.
                float hitch = u < 0.65f ? Math.abs(Mth.sin(ft * 0.35f)) : 0;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -0.2f - 0.25f * e - 0.2f * hitch);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -0.2f - 0.25f * e - 0.2f * hitch);
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.45f + 0.3f * e);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.45f - 0.3f * e);
                lift(m, -0.6f * hitch * env);
                // After the hitching, the right hand settles on the belly.
                if (u >= 0.65f) m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly);
                m.head.xRot += 0.25f * env;
            }
            case "crumbs" -> {
                // Brushes crumbs off the belly; the particles come from stepIdleEffects.
                float brush = Mth.sin(ft * 0.9f);
                m.head.xRot += 0.5f * env;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.15f);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.3f + 0.35f * brush);
            }
            case "sigh" -> {
                // Shoulders rise and drop, with a tired head dip.
                float rise = Mth.sin(Mth.clamp(u / 0.7f, 0, 1) * Mth.PI);
                // The shoulders rise and fall over the first 70 percent, more for heavier bodies;
                // after 65 percent the head also dips.
                m.rightArm.y -= (1.0f + 0.6f * e) * rise;
                m.leftArm.y -= (1.0f + 0.6f * e) * rise;
                m.head.xRot += -0.15f * rise + (u > 0.65f ? 0.25f * env : 0);
            }
            case "prod" -> {
                // One poke into the belly.
                float poke = Mth.clamp(1 - Math.abs(u - 0.33f) / 0.15f, 0, 1);
                // poke peaks at u = 0.33 and is zero more than 0.15 away from it, matching the
                // kick stepIdleEffects fires at len / 3.
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.25f + 0.25f * poke);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.35f);
                m.head.xRot += 0.45f * env;
                m.head.zRot += 0.10f * Mth.sin(ft * 0.5f) * env;
            }
            case "lean" -> {
                // Hands rest on the belly with a slow head sway.
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.35f);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly - 0.35f);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.55f);
                m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.55f);
                m.body.xRot -= 0.06f * env; // leans back slightly
                m.head.xRot += 0.15f * env + 0.05f * Mth.sin(ft * 0.15f) * env;
            }
            case "heave" -> {
                // Heavy breathing with the arms hanging out.
                float breath = Math.abs(Mth.sin(ft * 0.30f));
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -0.2f);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -0.2f);
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.75f + 0.20f * e);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.75f - 0.20f * e);
                // The shoulders lift with each breath.
                m.rightArm.y -= 0.9f * breath * env;
                m.leftArm.y -= 0.9f * breath * env;
                m.head.xRot += (0.2f - 0.15f * breath) * env;
                m.body.xRot += 0.08f * env;
            }
            case "hoist" -> {
                // Hands lift the belly, then let it drop.
                float lift = u < 0.6f ? Mth.clamp((u - 0.15f) / 0.3f, 0, 1) : 0;
                // lift ramps from u = 0.15 to 0.45, holds until 0.6, then drops to 0 at once;
                // hoist's kick at three fifths of the length lands on that drop.
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly + 0.2f - 0.35f * lift);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly + 0.2f - 0.35f * lift);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.45f);
                m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.45f);
                m.body.xRot -= 0.10f * lift * env;
                m.head.xRot += 0.4f * env;
                // After the drop the arms sag 0.6 pixels.
                if (u >= 0.6f) { m.rightArm.y += 0.6f * env; m.leftArm.y += 0.6f * env;
                }
            }
            case "shift" -> {
                // Weight rocks from leg to leg, arms out for balance.
                float side = Mth.sin(u * 4 * Mth.PI);
                // Two full side-to-side rocks over the idle; each leg splays only on its own half
                // of the cycle.
                m.body.zRot += 0.07f * side * env;
                m.head.zRot -= 0.04f * side * env;
                m.rightLeg.zRot += 0.05f * Math.max(0, side) * env;
                m.leftLeg.zRot -= 0.05f * Math.max(0, -side) * env;
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.45f + 0.1f * side);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.45f + 0.1f * side);
            }
            case "doze" -> {
                // Nod forward, catch yourself, then nod off again; hands on the belly.
                float droop = u < 0.45f ? u / 0.45f : u < 0.5f ? 1 - (u - 0.45f) / 0.05f : (u - 0.5f) / 0.5f;
                // droop rises until u = 0.45, snaps back by 0.5, then sinks again to 1 at the end.
                m.head.xRot += 0.55f * Mth.clamp(droop, 0, 1) * env;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.20f);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly - 0.20f);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.4f);
                m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.4f);
                m.body.xRot -= 0.05f * env;
            }
            case "toes" -> {
                // A long look down toward the feet, with a head tilt and a final shake.
                float lean = Mth.sin(Mth.clamp(u / 0.8f, 0, 1) * Mth.PI);
                // The look down peaks at u = 0.4 and ends at 0.8, after which a fast head shake
                // plays, about one cycle per 0.21 of u.
                m.head.xRot += 0.7f * lean * env;
                m.body.xRot += 0.12f * lean * env;
                m.head.zRot += 0.25f * Mth.sin(u * 3 * Mth.PI) * lean * env;
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.6f);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.6f);
                if (u > 0.8f) m.head.yRot += 0.3f * Mth.sin((u - 0.8f) * 30) * env;
            }
            case "zip" -> {
                // The reach pitches the arms by an extra 0.5 * (1 - top / 11): a top of 0 adds 0.5
                // and a top of 11 adds nothing.
                int top = ClothingWear.zipTop(ClientWeightCache.get(p.getId()));
                // Reach for the zip, tug at it, strain, then slump.
                float reach = -onBelly - 0.1f - 0.5f * (1 - top / 11.0f);
                // From tick 10 to tick 30 the arms jerk on the positive halves of a 12-tick sine,
                // peaking at ticks 13 and 25; from 30 to 46 they strain upward linearly with a
                // tremble, and from 46 to 50 they drop back.
                float lift = 0f;
                if (t >= 10 && t < 30) lift = 0.18f * Math.max(0, Mth.sin((t - 10) * Mth.PI / 6));
                else if (t >= 30 && t < 46) lift = 0.22f * ((t - 30) / 16.0f) + 0.03f * Mth.sin(t * 3.1f);
                else if (t >= 46 && t < 50) lift = -0.25f * (1 - (t - 46) / 4.0f);
                // slump ramps over 6 ticks from tick 46; after tick 50 it also fades the arm hold,
                // letting the arms return to the vanilla pose.
                float slump = t >= 46 ? Mth.clamp((t - 46) / 6.0f, 0, 1) : 0;
                float hold = t < 50 ? env : env * (1 - slump);
                m.rightArm.xRot = Mth.lerp(hold, m.rightArm.xRot, reach - lift);
                m.leftArm.xRot = Mth.lerp(hold, m.leftArm.xRot, reach - lift);
                m.rightArm.yRot = Mth.lerp(hold, m.rightArm.yRot, -0.5f);
                m.leftArm.yRot = Mth.lerp(hold, m.leftArm.yRot, 0.5f);
                m.body.xRot -= 0.05f * lift / 0.2f * env;
                // The head bows further during the strain.
                m.head.xRot += (0.45f + (t >= 30 && t < 46 ? 0.1f : 0)) * env;
                if (t >= 46) {
                    m.rightArm.y += 0.8f * slump * env; m.leftArm.y += 0.8f * slump * env;
                    m.head.xRot += 0.15f * slump * env;
                }
            }
            case "rub" -> {
                // Both hands trace the same circle a quarter cycle apart, one using sin and the
                // other cos.
                float circle = ft * 0.35f;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.1f + 0.12f * Mth.sin(circle));
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly - 0.1f + 0.12f * Mth.cos(circle));
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.35f + 0.12f * Mth.cos(circle));
                m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.35f - 0.12f * Mth.sin(circle));
                m.body.xRot -= 0.08f * env; // leans back slightly
                m.head.xRot += 0.3f * env;
            }
            default -> { // flex
                // Arms flexed with a small pump, and a look at one bicep.
                float pose = Mth.clamp(u / 0.16f, 0, 1) * Mth.clamp((1 - u) / 0.16f, 0, 1);
                // pose rises over the first 16 percent and falls over the last 16; the head turns
                // toward a bicep between u 0.6 and 0.85.
                float pump = 0.08f * Mth.sin(ft * 0.9f);
                m.rightArm.xRot = Mth.lerp(pose, m.rightArm.xRot, -1.5f + pump);
                m.leftArm.xRot = Mth.lerp(pose, m.leftArm.xRot, -1.5f - pump);
                m.rightArm.zRot = Mth.lerp(pose, m.rightArm.zRot, 1.25f + 0.2f * e);
                m.leftArm.zRot = Mth.lerp(pose, m.leftArm.zRot, -1.25f - 0.2f * e);
                if (u > 0.6f && u < 0.85f) m.head.yRot -= 0.6f * pose;
                m.head.xRot -= 0.1f * pose;
            }
        }
        m.hat.copyFrom(m.head);
    }

    /** Starts the annoyed sit-down pose. */
    public static void startAnnoyed(int entityId) {
        // Restarts the full 90 ticks; apply ranks this pose above everything except the hammock.
        STATES.computeIfAbsent(entityId, id -> new State()).annoyedTicks = ANNOYED_TICKS;
    }
    /**
     * True while the annoyed countdown runs.
     */
    public static boolean isAnnoyed(int entityId) {
        State s = STATES.get(entityId);
        return s != null && s.annoyedTicks > 0;
    }

    /** Annoyed pose: sitting with legs out, arms folded over the belly, huffing
     *  and glancing aside. */
    private static void applyAnnoyed(PlayerModel<?> m, AbstractClientPlayer p, float t) {
        // huff oscillates with a period of about 12.6 ticks.
        float huff = Mth.sin(t * 0.5f);
        m.rightLeg.xRot = m.leftLeg.xRot = -1.45f; // legs straight out
        m.rightLeg.yRot = 0.2f; m.leftLeg.yRot = -0.2f;
        // Folded arms pitch to at least 0.95, or to the belly-clearance pitch plus 0.1 when that
        // is larger, so a big belly pushes them further out.
        float folded = Math.max(0.95f, handsOnBelly(p, 0.75f) + 0.10f);
        m.rightArm.xRot = m.leftArm.xRot = -folded;
        m.rightArm.yRot = -0.75f; m.leftArm.yRot = 0.75f; // arms folded across
        m.leftArm.zRot = m.rightArm.zRot = 0f;
        // Glances aside that fade out before the pose ends.
        float glance = Mth.clamp((70 - t) / 20, 0, 1);
        // Glances run at full strength until t = 50 and fade to zero by t = 70, twenty ticks
        // before the 90-tick pose ends.
        m.head.yRot += 0.35f * Mth.sin(t * 0.35f) * glance;
        m.head.xRot = -0.10f + 0.06f * huff;
        m.rightArm.y += 0.4f * huff; m.leftArm.y += 0.4f * huff; // huffing breaths
        m.hat.copyFrom(m.head);
    }

    /** Lying pose for a hammock or on top of a lying player: arms up and out
     *  overhead, legs flat, head pitch clamped. */
    private static void applyHammock(PlayerModel<?> m) {
        // Arms and legs are set outright rather than blended, since apply returns right after this
        // pose.
        m.leftArm.xRot = -2.85f; m.rightArm.xRot = -2.85f;
        m.rightArm.zRot = 0.55f; m.leftArm.zRot = -0.55f;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        m.rightLeg.xRot = m.leftLeg.xRot = 0f; // legs flat
        m.rightLeg.zRot = -0.06f; m.leftLeg.zRot = 0.06f;
        m.rightLeg.yRot = m.leftLeg.yRot = 0f;
        // Head pitch is clamped to -0.3..0.6 so that looking around cannot bend the head far while
        // lying.
        m.head.xRot = Mth.clamp(m.head.xRot, -0.3f, 0.6f);
        m.hat.copyFrom(m.head);
    }

    // --- Slipping on ice and heavy ladder climbing ---

    private static void stepIce(Player p, State s) {
        // Compares this tick's horizontal velocity with last tick's. A slip is a drop to 60
        // percent of the speed or less, or a turn of 60 degrees or more (cosine 0.5), on a block
        // with friction above 0.9.
        double vx = p.getX() - p.xo, vz = p.getZ() - p.zo;
        double speed = Math.sqrt(vx * vx + vz * vz);
        double before = Math.sqrt(s.lastVx * s.lastVx + s.lastVz * s.lastVz);
        // Cosine of the turn angle; when either speed is near zero it counts as no turn.
        double dot = before > 0.0001 && speed > 0.0001 ? (vx * s.lastVx + vz * s.lastVz) / (speed * before) : 1;
        // Saved before any early return, so the next comparison is against this tick.
        s.lastVx = vx; s.lastVz = vz;
        if (s.flailTicks > 0) s.flailTicks--;
        // After a slip, 30 ticks pass before another can trigger, and flailTicks keeps counting
        // down during them.
        if (s.flailCooldown > 0) { s.flailCooldown--; return; }
        int weight = ClientWeightCache.get(p.getId());
        // Only from weight 12 up, on the ground, and coming from at least 0.22 blocks per tick.
        if (weight < 12 || !p.onGround() || before < 0.22) return;
        // On ice if the ground under your feet is slippery.
        BlockPos below = p.getBlockPosBelowThatAffectsMyMovement();
        // Vanilla's default block friction is 0.6, so this passes only on more slippery ground
        // such as ice.
        if (p.level().getBlockState(below).getFriction(p.level(), below, p) <= 0.9f) return;
        boolean slipped = speed <= before * 0.6 || dot <= 0.5; // sudden deceleration or turn
        if (!slipped) return;
        // 16 ticks of arm flail in apply, plus a local fall sound and a kick.
        s.flailTicks = 16; s.flailCooldown = 30;
        p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_SMALL_FALL,
            SoundSource.PLAYERS, 0.8f, 1.6f, false);
        JiggleState.kick(p.getId(), 0.8f, 0.6f, 0.4f);
        // Sometimes a fall on the butt; derived from id and game time so every
        // viewer agrees.
        if (weight >= 18 && Math.floorMod(p.getId() * 31 + (int) p.level().getGameTime(), 7) == 0) {
            // floorMod(id * 31 + game time, 7) == 0 holds on about one slip in seven and only
            // counts from weight 18; it starts a butt landing.
            startImpact(p.getId(), ImpactPacket.BUTT_SLAM);
        }
    }

    /**
     * Plays sounds while a heavy player climbs upward on a climbable block in the air.
     */
    private static void stepLadder(Player p, State s) {
        int weight = ClientWeightCache.get(p.getId());
        // Only while moving up; climbing down or hanging still makes no sound.
        if (weight < ClientMotion.LADDER_WEIGHT || !p.onClimbable() || p.onGround() || p.getY() <= p.yo) return;
        // Heavy rung creaks and an occasional grunt.
        if (p.tickCount % 24 == 0) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(),
            SoundEvents.LADDER_STEP, SoundSource.BLOCKS, 0.6f + 0.03f * weight, 0.5f, false);
        // A grunt every 40 ticks, one block up, deeper for heavier players: pitch 0.6 - 0.01 *
        // weight, so 0.35 at weight 25. The creak volume also grows, as 0.6 + 0.03 * weight.
        if (p.tickCount % 40 == 0) p.level().playLocalSound(p.getX(), p.getY() + 1, p.getZ(),
            SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.4f, 0.6f - 0.01f * weight, false);
    }

    /** Arm windmill after slipping on ice. */
    private static void applyFlail(PlayerModel<?> m, float t) {
        // The arms swing in opposite phase at 1.4 radians per tick, a full windmill about every
        // 4.5 ticks.
        float a = t * 1.4f;
        m.rightArm.xRot = -1.6f + 1.2f * Mth.sin(a); m.rightArm.zRot = 0.6f;
        m.leftArm.xRot = -1.6f + 1.2f * Mth.sin(a + Mth.PI); m.leftArm.zRot = -0.6f;
        m.body.zRot += 0.12f * Mth.sin(a * 0.5f);
        m.head.xRot -= 0.2f;
        m.hat.copyFrom(m.head);
    }

    /** Hand-over-hand ladder climb, slower the heavier the player. */
    private static void applyClimb(PlayerModel<?> m, float age, int weight) {
        // The climb rate slows by 0.01 per weight unit, from 0.45 at weight 0 to 0.25 at weight
        // 20; the legs step only on the positive halves of their sines.
        float a = age * (0.45f - 0.01f * weight);
        m.rightArm.xRot = -2.6f + 0.45f * Mth.sin(a);
        m.leftArm.xRot = -2.6f + 0.45f * Mth.sin(a + Mth.PI);
        m.rightArm.zRot = m.leftArm.zRot = 0f;
        m.rightLeg.xRot = -0.5f * Math.max(0, Mth.sin(a + Mth.PI));
        m.leftLeg.xRot = -0.5f * Math.max(0, Mth.sin(a));
        m.head.xRot = 0.2f + 0.05f * Mth.sin(a * 2);
        m.hat.copyFrom(m.head);
    }

    // --- Snow settling on the belly, chest and butt, then brushed off. ---

    /** Snow amounts {belly, chest, butt}, or null when there is none. */
    public static float[] snow(int entityId) {
        State s = STATES.get(entityId);
        // Null when the three amounts sum to less than 0.01, so callers draw no snow.
        if (s == null || s.snowBelly + s.snowChest + s.snowButt < 0.01f) return null;
        // A new array on each call, so writes to it do not reach State.
        return new float[]{s.snowBelly, s.snowChest, s.snowButt};
    }

    /**
     * Builds up snow while it snows on a player of at least SNOW_WEIGHT, melts it otherwise, and
     * runs the 64-tick notice sequence that brushes it off. The sequence starts once the player
     * has stood still for 100 ticks with more than 0.1 of snow in total.
     */
    private static void stepSnow(Player p, State s) {
        Level level = p.level();
        BlockPos pos = p.blockPosition();
        // Snowing here means rain in a biome cold enough to snow, with sky visible above the head.
        boolean falling = level.isRaining() && level.canSeeSky(pos.above())
            && level.getBiome(pos).value().coldEnoughToSnow(pos) && ClientWeightCache.get(p.getId()) >= SNOW_WEIGHT;
        // Chest snow only builds up on female bodies.
        boolean female = ClientWeightCache.isFemale(p.getId());
        // While the notice sequence runs there is no buildup, and no melting either, since falling
        // stays true.
        if (falling && s.noticeTicks == 0) {
            // 1/600 per tick, so 600 ticks of snowfall fill each area.
            float add = 0.0016666667f;
            s.snowBelly = Math.min(1f, s.snowBelly + add);
            s.snowButt = Math.min(1f, s.snowButt + add);
            if (female) s.snowChest = Math.min(1f, s.snowChest + add);
        } else if (!falling) {
            // Melts slowly in the open, faster under a roof.
            float melt = level.canSeeSky(pos.above()) ? 0.00083333335f : 0.0033333334f;
            // From full, melting takes 1200 ticks in the open and 300 under a roof.
            s.snowBelly = Math.max(0f, s.snowBelly - melt);
            s.snowChest = Math.max(0f, s.snowChest - melt);
            s.snowButt = Math.max(0f, s.snowButt - melt);
        }
        // Outside the sequence, the only thing done here is checking whether to start it.
        if (s.noticeTicks == 0) {
            // Standing still with snow on you: notice it and brush it off.
            if (s.stillTicks >= 100 && s.snowBelly + s.snowChest + s.snowButt > 0.1f) {
                // Starting the notice cancels any running idle.
                s.noticeTicks = NOTICE_TICKS;
                s.idle = -1;
            }
            return;
        }
        // t counts 0..63 through the sequence and is taken before the decrement.
        int t = NOTICE_TICKS - s.noticeTicks;
        s.noticeTicks--;
        // A startled kick on tick 2.
        if (t == 2) JiggleState.kick(p.getId(), 0.8f, 0.5f, 0.4f);
        // Ticks 10 to 41 brush the front at 1/32 per tick for exactly 32 ticks, so a full belly
        // and chest are clear by the end.
        if (t >= BRUSH_FROM && t < SHAKE_FROM) {
            float rate = 0.03125f;
            s.snowBelly = Math.max(0f, s.snowBelly - rate);
            s.snowChest = Math.max(0f, s.snowChest - rate);
            if (t % 3 == 0) snowPuff(p, 0.4, 0.9);
        } else if (t >= SHAKE_FROM) {
            s.snowButt = Math.max(0f, s.snowButt - 0.045454547f);
            // From tick 42 to tick 63 the butt clears at 1/22 per tick over the 22 ticks left,
            // with puffs behind the player.
            if (t % 2 == 0) snowPuff(p, -0.4, 0.8);
            if (t % 5 == 0) JiggleState.kick(p.getId(), 0.5f, 0.6f, 0.3f);
        }
        // Anything still left when the countdown ends is zeroed.
        if (s.noticeTicks == 0) {
            s.snowBelly = s.snowChest = s.snowButt = 0f;
        }
    }

    private static void snowPuff(Player p, double forward, double height) {
        // Forward direction comes from body yaw only, ignoring pitch; a negative forward value
        // puts the puffs behind.
        Vec3 look = Vec3.directionFromRotation(0f, p.yBodyRot);
        RandomSource rng = p.level().random;
        for (int i = 0; i < 3; i++) {
            p.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SNOW_BLOCK.defaultBlockState()),
                p.getX() + look.x * forward + (rng.nextDouble() - 0.5) * 0.6, p.getY() + height,
                p.getZ() + look.z * forward + (rng.nextDouble() - 0.5) * 0.6, 0, 0.05, 0);
        }
    }

    /** Noticing snow: a startled look down, brushing the front, then a shake. */
    private static void applyNotice(PlayerModel<?> m, AbstractClientPlayer p, float t) {
        // Pose for the snow-notice sequence, using the same phase boundaries as stepSnow so the
        // arms brush while the amounts fall.
        float onBelly = handsOnBelly(p, 0.2f);
        if (t < BRUSH_FROM) {
            // The arms flick out and back over the first 10 ticks while the head drops within 5.
            float start = Mth.sin(t / 10f * Mth.PI);
            m.rightArm.zRot = 0.6f * start;
            m.leftArm.zRot = -0.6f * start;
            m.head.xRot = 0.6f * Mth.clamp(t / 5f, 0, 1);
        } else if (t < SHAKE_FROM) {
            float sweep = Mth.sin((t - BRUSH_FROM) * 0.9f);
            // Alternates between belly and chest for female bodies.
            boolean chest = ClientWeightCache.isFemale(p.getId()) && (int) (t / 8f) % 2 == 1;
            // Chest brushing reaches 0.5 radians higher than belly brushing; female bodies brush
            // the chest on ticks 10 to 15, then alternate belly and chest in 8-tick turns.
            float reach = chest ? onBelly + 0.5f : onBelly;
            m.rightArm.xRot = -reach - 0.1f * Math.max(0, sweep);
            m.leftArm.xRot = -reach - 0.1f * Math.max(0, -sweep);
            m.rightArm.yRot = -0.25f + 0.45f * sweep;
            m.leftArm.yRot = 0.25f + 0.45f * sweep;
            m.rightArm.zRot = m.leftArm.zRot = 0f;
            m.head.xRot = 0.6f;
        } else {
            // The shake runs at 2.2 radians per tick, one side-to-side about every 2.9 ticks.
            float shake = Mth.sin((t - SHAKE_FROM) * 2.2f);
            m.body.zRot += 0.18f * shake;
            m.body.yRot += 0.15f * shake;
            m.rightArm.zRot = 0.5f + 0.15f * shake;
            m.leftArm.zRot = -0.5f + 0.15f * shake;
            m.head.zRot += 0.1f * shake;
            m.head.xRot = -0.1f;
        }
        m.hat.copyFrom(m.head);
    }

    /**
     * Only a flag: the brace pose shows while it is set and the player crouches, and it also
     * blocks idles.
     */
    public static void setBracing(int entityId, boolean on) {
        STATES.computeIfAbsent(entityId, id -> new State()).bracing = on;
    }

    /**
     * Sets STRETCH_TICKS of back stretch, counted down in step.
     */
    public static void startBackStretch(int entityId) {
        STATES.computeIfAbsent(entityId, id -> new State()).stretchTicks = STRETCH_TICKS;
    }

    /**
     * 20 ticks of stomach rumble, shown in apply as a half sine.
     */
    public static void startRumble(int entityId) {
        STATES.computeIfAbsent(entityId, id -> new State()).rumbleTicks = 20;
    }

    /** Braced stance: arms out, legs apart, body leaning back. */
    private static void applyBrace(PlayerModel<?> m, float age) {
        // Leans the body back about the hip pivot, moving head and arms with the body top as
        // applyRollCurl does, while the arms hold out sideways with a small fast tremble.
        float strain = Mth.sin(age * 1.3f) * 0.03f;
        m.rightArm.zRot = 1.0f + strain;
        m.leftArm.zRot = -1.0f - strain;
        m.rightArm.xRot = m.leftArm.xRot = 0.2f;
        m.rightLeg.zRot = 0.12f;
        m.leftLeg.zRot = -0.12f;
        m.head.xRot = -0.2f;
        final float bend = -0.22f;
        float sin = Mth.sin(bend);
        float cos = Mth.cos(bend);
        // For a bend of -0.22, cos 0.976 and sin -0.218 give dy = 0.29 pixels and dz = 2.6 pixels.
        float dy = 12.0f - 12.0f * cos;
        float dz = -12.0f * sin;
        m.body.xRot = bend;
        m.body.y = dy; m.body.z = dz;
        m.head.y = dy; m.head.z = dz;
        m.rightArm.y = m.leftArm.y = dy + 2.0f * cos;
        m.rightArm.z = m.leftArm.z = dz + 2.0f * sin;
        m.hat.copyFrom(m.head);
    }

    /**
     * While possessed, sweat triggers and idles are blocked, and apply shows the twitch pose
     * unless a preview emote is set.
     */
    public static void setPossessed(int entityId, boolean on) {
        STATES.computeIfAbsent(entityId, id -> new State()).possessed = on;
    }

    public static boolean isPossessed(int entityId) {
        State s = STATES.get(entityId);
        return s != null && s.possessed;
    }

    /** Twitchy possessed pose: one arm raised and pumping, head jerking. */
    private static void applyPossessed(PlayerModel<?> m, float age) {
        // A fast sine scaled by a slow one, so the jerks swell and fade.
        float twitch = Mth.sin(age * 2.7f) * Mth.sin(age * 0.37f);
        m.head.xRot = 0.1f + 0.12f * twitch;
        m.head.zRot = 0.18f * Mth.sin(age * 0.9f);
        m.rightArm.xRot = -1.9f + 0.5f * Math.abs(Mth.sin(age * 0.8f));
        m.rightArm.yRot = -0.4f;
        m.leftArm.xRot = -0.9f + 0.1f * twitch;
        m.leftArm.zRot = -0.2f;
        m.body.zRot = 0.05f * twitch;
        m.hat.copyFrom(m.head);
    }

    // --- Emotes ---

    public static void startEmote(int entityId, int emote) {
        // Starting an emote resets its age; stepEmote ends it on movement, on leaving the ground,
        // on riding or on sleeping.
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.emote = emote;
        s.emoteAge = 0;
    }

    /** Belly slide on or off; ending it lands as a belly flop, or skips straight
     *  to getting up unless it ended in a bonk. */
    public static void setSliding(int entityId, boolean on, boolean bonk) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.sliding = on;
        // Switching the slide on or off cancels any emote.
        s.emote = -1;
        if (!on) {
            // When the slide ends, a belly flop starts: impactTicks at BELLY_LIE skips the lying
            // part and goes straight to the get-up, while a bonk starts at 0 and plays it all.
            s.impactKind = 2;
            s.impactTicks = bonk ? 0 : BELLY_LIE;
            // Clearing the fall blend keeps the airborne pose from showing after the get-up.
            s.fallPrev = 0f;
            s.fallCur = 0f;
        }
    }

    public static boolean isLying(int entityId) {
        State s = STATES.get(entityId);
        // apply also reads this: a player riding a lying player takes the hammock pose.
        return s != null && s.emote == Emotes.LIE_DOWN;
    }

    public static boolean isSitting(int entityId) {
        State s = STATES.get(entityId);
        return s != null && s.emote == Emotes.SIT;
    }

    /**
     * Advances the running emote and plays its timed sounds, particles and kicks. Cases 0 to 6 are
     * matched by number, and SIT and LIE_DOWN by the Emotes constants.
     */
    private static void stepEmote(Player p, State s) {
        if (s.emote < 0) return;
        s.emoteAge++;
        int t = s.emoteAge;
        // Length from the emote table; zero or less means the emote runs until something
        // interrupts it.
        int ticks = Emotes.ALL.get(s.emote).ticks();
        double moved = Math.sqrt((p.getX() - p.xo) * (p.getX() - p.xo) + (p.getZ() - p.zo) * (p.getZ() - p.zo));
        // Timed emotes end on their own; any emote ends on moving, leaving the ground or mounting.
        if ((ticks > 0 && t >= ticks) || moved > 0.03 || !p.onGround() || p.isPassenger() || p.isSleeping()) {
            s.emote = -1;
            return;
        }
        int id = p.getId();
        float weight = ClientWeightCache.get(id);
        switch (s.emote) {
            case 0 -> {
                // Belly drumming.
                if (t % 6 == 3) {
                    // Drum pitch falls with weight, from 1.15 at weight 0 to 0.45 at weight 20;
                    // the fourth beat of each group of four plays 20 percent lower.
                    float pitch = 1.15f - 0.035f * weight;
                    sound(p, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 0.8f, pitch * (t / 6 % 4 == 3 ? 0.8f : 1f));
                    sound(p, SoundEvents.SLIME_SQUISH_SMALL, 0.35f, 0.8f);
                    JiggleState.kick(id, 0.6f, 0.3f, 0.15f);
                    // Passes 0, 0.25, 0.5 or 0.75 as the first speed argument, so successive notes
                    // differ.
                    p.level().addParticle(ParticleTypes.NOTE, p.getX(), p.getY() + 1.9, p.getZ(), t / 6 % 4 / 4.0, 0, 0);
                }
            }
            case 1 -> {
                // A gentle kick every 20 ticks.
                if (t % 20 == 10) JiggleState.kick(id, 0.35f, 0.2f, 0.1f);
            }
            case 4 -> {
                if (t % 10 == 5) JiggleState.kick(id, 0.3f, 0.2f, 0.1f);
            }
            case 5 -> {
                // Drum roll, then a final big beat.
                if (t % 4 == 0 && t < 32) {
                    // Roll beats every 4 ticks before tick 32, the last at 28 played lower; the
                    // big beat lands on tick 33.
                    sound(p, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 0.7f, (1.3f - 0.03f * weight) * (t >= 28 ? 0.8f : 1f));
                    JiggleState.kick(id, 0.5f, 0.3f, 0.1f);
                }
                if (t == 33) {
                    sound(p, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1.0f, 0.6f);
                    JiggleState.kick(id, 1.2f, 0.8f, 0.4f);
                }
            }
            case 6 -> {
                // A kick on each of the three poses.
                if (t == 3 || t == 17 || t == 31) JiggleState.kick(id, 0.8f, 0.5f, 0.3f);
            }
            case Emotes.SIT -> {
                // Sitting down.
                if (t == 7) {
                    // Tick 7 is when emoteHeight's sit drop reaches its bottom.
                    sound(p, SoundEvents.WOOL_FALL, 1.0f, 0.6f);
                    JiggleState.kick(id, 1.3f, 1.0f, 0.8f);
                }
            }
            case Emotes.LIE_DOWN -> {
                // Lying down, then slow breathing.
                if (t == 14) {
                    // Tick 14 matches LIE_TICKS, when the tip-back finishes.
                    sound(p, SoundEvents.WOOL_FALL, 1.0f, 0.5f);
                    JiggleState.kick(id, 1.5f, 1.2f, 1.0f);
                }
                // Once lying, a slow breathing kick every 80 ticks, at 40, 120, 200 and so on.
                if (t > LIE_TICKS && t % 80 == 40) JiggleState.kick(id, 0.25f, 0.15f, 0.1f);
            }
            default -> {}
        }
    }

    private static void sound(Player p, SoundEvent e, float vol, float pitch) {
        // A local sound one block above the feet, played only on this client.
        p.level().playLocalSound(p.getX(), p.getY() + 1.0, p.getZ(), e, SoundSource.PLAYERS, vol, pitch, false);
    }

    /** Fade in over six ticks, and out over six before the end of a timed emote. */
    private static float envelope(float t, int ticks) {
        // Untimed emotes only fade in. For a 40-tick emote the envelope is 0.5 at t = 3 and again
        // at t = 37.
        if (ticks <= 0) return Math.min(1f, t / 6f);
        return Mth.clamp(Math.min(t / 6f, (ticks - t) / 6f), 0, 1);
    }

    /** Smallest arm pitch at which the arm clears the front of the body, so hands
     *  rest on the belly instead of sinking into it. */
    public static float handsOnBelly(AbstractClientPlayer p, float inward) {
        // Scans arm pitch upward from 0 in steps of 0.03 and returns the first angle at which four
        // points along the arm, at 45, 70, 90 and 100 percent of ARM_LEN, all lie at least 2.2
        // pixels in front of WeightBodyLayer.frontAt at their height. inward turns the arm toward
        // the midline, which shortens its forward reach by cos(inward). If no angle below 1.55
        // clears, it returns 1.5.
        float clearance = 2.2f;
        float reach = Mth.cos(inward);
        for (float a = 0f; a < 1.55f; a += 0.03f) {
            boolean clear = true;
            for (float f : new float[]{0.45f, 0.7f, 0.9f, 1.0f}) {
                // Point height: the shoulder at SHOULDER_Y, moving down the arm by the cosine of
                // the pitch.
                float y = SHOULDER_Y + f * ARM_LEN * Mth.cos(a);
                // Forward distance of the point; at inward 0.25 the reach factor is cos 0.25 =
                // 0.97.
                float z = f * ARM_LEN * Mth.sin(a) * reach;
                if (z < WeightBodyLayer.frontAt(p, y) + clearance) {
                    clear = false;
                    break;
                }
            }
            // The smallest clearing angle wins, so a slimmer body gets a lower pitch with the
            // hands nearer the sides.
            if (clear) return a;
        }
        return 1.5f;
    }

    /** Vertical offset of the whole body during an emote. */
    public static float emoteHeight(int entityId, float partial) {
        State s = STATES.get(entityId);
        if (s == null || s.emote < 0) return 0f;
        float t = s.emoteAge + partial;
        // bounce is 0.7 at weight 0 and 1.3 from weight 20 up.
        float e = Math.min(1f, ClientWeightCache.get(entityId) / 20f);
        float bounce = 0.7f + 0.6f * e;
        return switch (s.emote) {
            // Drumming dips with each beat on a 6-tick period, deepest at t mod 6 == 3, when
            // stepEmote plays the drum.
            case 0 -> -0.02f * Math.abs(Mth.sin(t * Mth.PI / 6f));
            // The stretch rises over ticks 8 to 14 and falls over 28 to 34, less for heavy bodies.
            case 2 -> 0.08f * (1f - 0.5f * e) * Mth.clamp((t - 8f) / 6f, 0, 1)
                * Mth.clamp((34f - t) / 6f, 0, 1);
            case 4 -> 0.03f * bounce * Math.abs(Mth.sin(t * 0.32f * (1f - 0.25f * e)));
            // The drum roll dips every 4 ticks, then a hop peaks at t = 36.
            case 5 -> t < 32f ? -0.025f * Math.abs(Mth.sin(t * Mth.PI / 4f))
                : 0.12f * Mth.sin(Mth.clamp((t - 32f) / 8f, 0, 1) * Mth.PI);
            // Sitting sinks with t squared, reaching 0.62 at t = 7, then makes a small rebound
            // between 7 and 14 that is larger for heavier bodies.
            case Emotes.SIT -> -0.62f * Mth.clamp(t / 7f, 0, 1) * Mth.clamp(t / 7f, 0, 1)
                + (t > 7f && t < 14f ? 0.05f * bounce * Mth.sin((t - 7f) / 7f * Mth.PI) : 0f);
            default -> 0f;
        };
    }

    /** Bends the upper body sideways about the hips, carrying head and arms along. */
    private static void bendSideways(PlayerModel<?> m, float r) {
        // Rotates the upper body by r about a pivot 12 pixels below its top: body and head shift
        // by (12 sin r, 12 - 12 cos r), and each arm's shoulder point is rotated by r before the
        // same shift. The values are added to existing ones, so this stacks on earlier offsets; r
        // = 0.22 shifts by 2.6 and 0.29 pixels.
        float sin = Mth.sin(r);
        float cos = Mth.cos(r);
        float nx = 12.0f * sin;
        float ny = 12.0f - 12.0f * cos;
        m.body.zRot += r;
        m.body.x += nx;
        m.body.y += ny;
        m.head.x += nx;
        m.head.y += ny;
        for (ModelPart arm : new ModelPart[]{m.rightArm, m.leftArm}) {
            float ax = arm.x;
            float ay = arm.y;
            // 2D rotation of the shoulder point (ax, ay) by r, followed by the pivot shift.
            arm.x = ax * cos - ay * sin + nx;
            arm.y = ax * sin + ay * cos + ny;
            arm.zRot += r;
        }
    }

    /**
     * Draws the given emote at t ticks. env fades the pose in and out; at weight 20, tempo slows
     * the oscillations to 0.75 and reach shrinks the gestures to 0.7.
     */
    private static void applyEmote(PlayerModel<?> m, AbstractClientPlayer p, int emote, float t) {
        int ticks = Emotes.ALL.get(emote).ticks();
        float env = envelope(t, ticks);
        float e = ClientWeightCache.get(p.getId()) / 20f;
        float tempo = 1f - 0.25f * e;
        float reach = 1f - 0.3f * e;
        switch (emote) {
            case 0 -> {
                // Drumming on the belly, hands alternating.
                float onBelly = handsOnBelly(p, 0.2f);
                float beat = t * Mth.PI / 6f;
                float right = Math.max(0, Mth.sin(beat));
                float left = Math.max(0, -Mth.sin(beat));
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - right * 0.6f);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly - left * 0.6f);
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.2f);
                m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.2f);
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.15f);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.15f);
                m.head.xRot += (0.3f + 0.12f * Math.abs(Mth.sin(beat))) * env;
                m.head.zRot += 0.08f * Mth.sin(beat) * env;
                m.body.zRot += 0.04f * Mth.sin(beat) * env;
            }
            case 1 -> {
                // Circling belly rub, other hand on the hip.
                float onBelly = handsOnBelly(p, 0.25f);
                // One circle about every 21 ticks.
                float a = t * 0.3f;
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - 0.15f - 0.18f * Mth.sin(a));
                m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.25f + 0.3f * Mth.cos(a));
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.1f);
                // The left hand goes to the hip.
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, 0.35f);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.75f - 0.15f * e);
                m.body.zRot += 0.06f * Mth.cos(a) * env;
                m.body.yRot += 0.08f * Mth.sin(a) * env;
                m.head.zRot += (0.15f + 0.08f * Mth.sin(a * 0.5f)) * env;
                m.head.xRot += 0.2f * env;
            }
            case 2 -> {
                // Arms overhead with a side bend each way, then a slump.
                float up = Mth.clamp(t / 10f, 0, 1) * Mth.clamp((ticks - t) / 8f, 0, 1);
                float side = t < 14f ? 0f
                    : t < 24f ? Mth.sin((t - 14f) / 10f * Mth.PI)
                    : t < 34f ? -Mth.sin((t - 24f) / 10f * Mth.PI) : 0f;
                // The body bends one way from tick 14 to 24 and the other from 24 to 34; the
                // overhead arm pitch is -3.0 at weight 0 and -2.82 at weight 20.
                float high = -2.4f - 0.6f * reach;
                m.rightArm.xRot = Mth.lerp(up, m.rightArm.xRot, high);
                m.leftArm.xRot = Mth.lerp(up, m.leftArm.xRot, high);
                m.rightArm.zRot = Mth.lerp(up, m.rightArm.zRot, -0.3f - 0.15f * e);
                m.leftArm.zRot = Mth.lerp(up, m.leftArm.zRot, 0.3f + 0.15f * e);
                m.head.zRot += 0.12f * side * up;
                m.head.xRot -= 0.35f * up * reach;
                // The side bend peaks at 0.22 * reach radians.
                bendSideways(m, 0.22f * reach * side * up);
                // A head slump over the last 8 ticks, peaking 4 ticks before the end.
                float slump = t > ticks - 8 ? Mth.sin((t - (ticks - 8)) / 8f * Mth.PI) : 0f;
                m.head.xRot += 0.35f * slump;
            }
            case 3 -> {
                // Yawn with a hand at the mouth, then a head shake.
                float yawn = Mth.sin(Mth.clamp(t / 34f, 0, 1) * Mth.PI) * (0.75f + 0.25f * reach);
                // The yawn peaks at t = 17 and ends at 34, scaled between 0.75 and 1 by reach;
                // after tick 34 a head shake follows, faded over the last 6 ticks.
                float shake = t > 34f ? Mth.sin((t - 34f) * 1.6f) * Mth.clamp((ticks - t) / 6f, 0, 1) : 0f;
                m.head.xRot = Mth.lerp(yawn, m.head.xRot, -0.6f);
                m.head.yRot += 0.25f * shake;
                // The hand follows the head pitch, so it stays at the mouth as the head tips back.
                m.rightArm.xRot = Mth.lerp(yawn, m.rightArm.xRot, m.head.xRot - 1.95f);
                m.rightArm.yRot = Mth.lerp(yawn, m.rightArm.yRot, -0.45f);
                m.leftArm.zRot = Mth.lerp(yawn, m.leftArm.zRot, -1.6f - 0.6f * reach);
                m.leftArm.xRot = Mth.lerp(yawn, m.leftArm.xRot, -0.3f);
                m.rightArm.y -= 1.2f * yawn;
                m.leftArm.y -= 1.2f * yawn;
                m.body.xRot -= 0.1f * yawn;
            }
            case 4 -> {
                // Wave.
                float w = Mth.sin(t * 0.65f * tempo);
                // The right arm is raised sideways past horizontal, waving around 2.5 radians.
                m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 2.5f + 0.5f * w);
                m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -0.15f);
                m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, 0.35f);
                m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.75f - 0.15f * e);
                m.body.zRot += -0.06f * w * env;
                m.head.zRot += -0.12f * env + 0.05f * w * env;
            }
            case 5 -> {
                // Drum roll on the belly, then arms thrown up.
                float onBelly = handsOnBelly(p, 0.2f);
                if (t < 32f) {
                    // Within each 4-tick beat the active hand lifts on a half sine, and the hands
                    // alternate from beat to beat.
                    float age = t % 4f;
                    float lift = Mth.sin(age / 4f * Mth.PI) * 0.6f;
                    boolean right = (int) (t / 4f) % 2 == 0;
                    m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -onBelly - (right ? lift : 0f));
                    m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly - (right ? 0f : lift));
                    m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, -0.2f);
                    m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.2f);
                    m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.15f);
                    m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.15f);
                    m.head.xRot += (0.3f + 0.1f * Mth.sin(t * Mth.PI / 2f)) * env;
                    m.body.zRot += 0.05f * Mth.sin(t * Mth.PI / 4f) * env;
                } else {
                    // From tick 32 the arms go overhead within 3 ticks, without the env fade.
                    float up = Mth.clamp((t - 32f) / 3f, 0, 1);
                    m.rightArm.xRot = Mth.lerp(up, m.rightArm.xRot, -2.9f);
                    m.leftArm.xRot = Mth.lerp(up, m.leftArm.xRot, -2.9f);
                    m.rightArm.zRot = -0.4f * up;
                    m.leftArm.zRot = 0.4f * up;
                    m.head.xRot -= 0.3f * up;
                }
            }
            case 6 -> {
                // Three flex poses, 14 ticks each.
                int pose = Math.min(2, (int) (t / 14f));
                // Three poses of 14 ticks each, and anything past tick 42 stays in the last one;
                // pump adds 15 to 25 percent in three pulses per pose, and hit snaps each pose in
                // within 3 ticks.
                float local = t - pose * 14;
                float pump = 1f + (0.15f + 0.1f * e) * Math.max(0, Mth.sin(local / 14f * Mth.PI * 3f));
                float hit = Mth.clamp(local / 3f, 0, 1);
                if (pose == 0) {
                    m.rightArm.zRot = Mth.lerp(hit * env, m.rightArm.zRot, (1.3f + 0.3f * reach) * pump);
                    m.leftArm.zRot = Mth.lerp(hit * env, m.leftArm.zRot, -(1.3f + 0.3f * reach) * pump);
                    m.rightArm.xRot = Mth.lerp(hit * env, m.rightArm.xRot, -0.35f);
                    m.leftArm.xRot = Mth.lerp(hit * env, m.leftArm.xRot, -0.35f);
                    m.head.xRot -= 0.2f * env;
                } else if (pose == 1) {
                    m.body.yRot += 0.45f * hit * env;
                    m.head.yRot -= 0.35f * hit * env;
                    m.rightArm.xRot = Mth.lerp(hit * env, m.rightArm.xRot, -1.2f * pump);
                    m.rightArm.yRot = Mth.lerp(hit * env, m.rightArm.yRot, 0.6f);
                    m.leftArm.xRot = Mth.lerp(hit * env, m.leftArm.xRot, -1.0f);
                    m.leftArm.yRot = Mth.lerp(hit * env, m.leftArm.yRot, 0.9f);
                } else {
                    m.rightArm.xRot = Mth.lerp(hit * env, m.rightArm.xRot, 0.35f);
                    m.leftArm.xRot = Mth.lerp(hit * env, m.leftArm.xRot, 0.35f);
                    m.rightArm.zRot = Mth.lerp(hit * env, m.rightArm.zRot, 0.85f * pump + 0.15f * e);
                    m.leftArm.zRot = Mth.lerp(hit * env, m.leftArm.zRot, -0.85f * pump - 0.15f * e);
                    m.body.xRot -= 0.12f * hit * env;
                    m.head.xRot -= 0.25f * hit * env;
                }
            }
            case Emotes.LIE_DOWN -> {
                // Lying down: arms go up overhead as the body tips back.
                float down = smooth(t / LIE_TICKS);
                // Blends from fixed start values rather than from the vanilla pose, so the arms
                // move from -0.6 to -2.85 as the body tips; fallPose supplies the body tilt.
                m.rightArm.xRot = Mth.lerp(down, -0.6f, -2.85f);
                m.leftArm.xRot = Mth.lerp(down, -0.6f, -2.85f);
                m.rightArm.zRot = 0.55f * down;
                m.leftArm.zRot = -0.55f * down;
                m.rightArm.yRot = m.leftArm.yRot = 0f;
                m.rightLeg.xRot = m.leftLeg.xRot = -0.5f * (1f - down);
                m.rightLeg.zRot = -0.06f * down;
                m.leftLeg.zRot = 0.06f * down;
                m.rightLeg.yRot = m.leftLeg.yRot = 0f;
                m.head.xRot = Mth.clamp(m.head.xRot, -0.3f, 0.6f);
            }
            default -> {
                // Sitting on the ground, legs out, swaying.
                float sway = Mth.sin(t * 0.08f * tempo);
                // The default covers SIT and any other id: legs straight out with a slow sway and
                // kick.
                float kick = Mth.sin(t * 0.17f * tempo) * reach;
                m.rightLeg.xRot = -1.45f + 0.08f * kick;
                m.leftLeg.xRot = -1.45f - 0.08f * kick;
                m.rightLeg.yRot = 0.15f + 0.1f * e;
                m.leftLeg.yRot = -0.15f - 0.1f * e;
                m.rightArm.xRot = m.leftArm.xRot = 0.5f;
                m.rightArm.zRot = 0.35f + 0.1f * e;
                m.leftArm.zRot = -0.35f - 0.1f * e;
                m.body.xRot -= 0.15f;
                m.body.zRot += 0.04f * sway;
                m.head.zRot += 0.06f * sway;
            }
        }
        m.hat.copyFrom(m.head);
    }

    // --- Slime struggle and the nausea after being swallowed ---

    public static void startSlimeStruggle(int entityId) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        // 100 ticks of struggle; leftover nausea is cleared.
        s.slimeTicks = 100;
        s.nauseaTicks = 0;
    }

    public static void endSlimeStruggle(int entityId, boolean swallowed) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        s.slimeTicks = 0;
        // 160 ticks of nausea only when swallowed; either way the struggle stops.
        s.nauseaTicks = swallowed ? 160 : 0;
    }

    public static boolean isSlimeStruggling(int entityId) {
        State s = STATES.get(entityId);
        return s != null && s.slimeTicks > 0;
    }

    private static void applySlimeStruggle(PlayerModel<?> m, float age) {
        // Two sines at unrelated rates keep the arms from moving in step.
        float a = Mth.sin(age * 1.7f);
        float b = Mth.sin(age * 2.3f + 1.2f);
        m.rightArm.xRot = -2.5f + 0.25f * a;
        m.leftArm.xRot = -2.5f + 0.25f * b;
        m.rightArm.yRot = -0.45f + 0.15f * b;
        m.leftArm.yRot = 0.45f + 0.15f * a;
        m.rightArm.zRot = 0.1f;
        m.leftArm.zRot = -0.1f;
        m.head.yRot += 0.35f * Mth.sin(age * 1.1f);
        m.head.xRot = -0.25f + 0.1f * a;
        m.body.yRot = 0.12f * Mth.sin(age * 0.9f);
        m.hat.copyFrom(m.head);
    }

    /** Queasy pose: one hand on the stomach, the other at the mouth, swaying. */
    private static void applyNausea(PlayerModel<?> m, float age, float strength) {
        float sway = Mth.sin(age * 0.15f);
        // Blended by strength, which apply passes as min(1, nauseaTicks / 20), so the pose fades
        // over the last 20 ticks; apply continues afterwards, so later poses can override it.
        m.rightArm.xRot = Mth.lerp(strength, m.rightArm.xRot, -0.55f);
        m.rightArm.yRot = Mth.lerp(strength, m.rightArm.yRot, -0.45f);
        m.leftArm.xRot = Mth.lerp(strength, m.leftArm.xRot, -1.9f);
        m.leftArm.yRot = Mth.lerp(strength, m.leftArm.yRot, 0.55f);
        m.body.zRot += 0.07f * sway * strength;
        m.head.zRot += 0.1f * sway * strength;
        m.head.xRot += 0.3f * strength;
        m.hat.copyFrom(m.head);
    }

    // --- Seats: bench press, bean bag, bed ---

    public static void startLift(int entityId) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        // liftTicks and liftTotal both start at ActionHandler.liftTicks for the current weight.
        s.liftTotal = s.liftTicks = ActionHandler.liftTicks(ClientWeightCache.get(entityId));
    }

    /** Height of the bench-press bar above the chest; the low point sits higher on heavier bodies. */
    public static double benchBarHeight(Player p, float partial) {
        // The bar height is SHOULDER_UP plus a value that swings from low at the ends of a rep to
        // ARM_REACH in its middle, press being a half sine over the rep. low is 0.25 at weight 0
        // and 0.55 at weight 20, so with no rep running a weight-20 bar rests at 0.125 + 0.55 =
        // 0.675.
        float e = ClientWeightCache.get(p.getId()) / 20f;
        float low = 0.25f + 0.3f * e;
        float high = ARM_REACH;
        State s = STATES.get(p.getId());
        float press = 0f;
        if (s != null && s.liftTicks > 0 && s.liftTotal > 0) {
            float t = (s.liftTotal - s.liftTicks + partial) / s.liftTotal;
            press = Mth.sin(Mth.clamp(t, 0, 1) * Mth.PI);
        }
        return SHOULDER_UP + low + (high - low) * press;
    }

    /**
     * Lying bench pose: arm spread follows the bar height so the hands stay on the bar through
     * each rep.
     */
    private static void applyBench(PlayerModel<?> m, AbstractClientPlayer p, int weight, float age) {
        float partial = age - (float) Math.floor(age);
        // Reach above the shoulder, between low and ARM_REACH.
        float reach = (float) benchBarHeight(p, partial) - SHOULDER_UP;
        // Arms spread out so the hands stay on the bar at its current height.
        float out = (float) Math.acos(Mth.clamp(reach / ARM_REACH, 0, 1));
        // out is the angle whose cosine is reach / ARM_REACH: zero at full press and wider as the
        // bar lowers; a resting weight-20 bar gives acos(0.88), about 0.49. The shake is capped at
        // 0.03 from weight 20.
        float shake = Mth.sin(age * 1.9f) * 0.03f * Math.min(1f, weight / 20f);
        // An arm pitch of minus a quarter turn is the straight-forward arm raise; yaw then spreads
        // the arms apart.
        m.rightArm.xRot = m.leftArm.xRot = -1.5707964f;
        m.rightArm.yRot = out + shake;
        m.leftArm.yRot = -out - shake;
        m.rightArm.zRot = m.leftArm.zRot = 0f;
        m.rightLeg.xRot = m.leftLeg.xRot = 0f;
        m.rightLeg.yRot = m.leftLeg.yRot = 0f;
        m.rightLeg.zRot = 0.08f;
        m.leftLeg.zRot = -0.08f;
        m.head.xRot = 0f;
        m.head.yRot = Mth.clamp(m.head.yRot, -0.6f, 0.6f);
        m.hat.copyFrom(m.head);
    }

    /** Sunk back into a bean bag, breathing slowly. */
    private static void applyBeanBag(PlayerModel<?> m, int weight, float age) {
        // The body leans back 0.55 radians, or 0.7 at weight 20, shifted slightly by breathing,
        // pivoting about the hips as in applyBrace.
        float e = Math.min(1f, weight / 20f);
        float breathe = Mth.sin(age * 0.08f);
        float bend = -(0.55f + 0.15f * e) + breathe * 0.015f;
        float sin = Mth.sin(bend);
        float cos = Mth.cos(bend);
        float dy = 12.0f - 12.0f * cos;
        float dz = -12.0f * sin;
        m.body.xRot = bend;
        m.body.y = dy; m.body.z = dz;
        m.head.y = dy; m.head.z = dz;
        m.head.zRot = 0.04f * breathe;
        m.rightArm.y = m.leftArm.y = dy + 2.0f * cos;
        m.rightArm.z = m.leftArm.z = dz + 2.0f * sin;
        m.rightArm.xRot = m.leftArm.xRot = bend + 0.25f;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        m.rightArm.zRot = 0.75f + 0.1f * e;
        m.leftArm.zRot = -0.75f - 0.1f * e;
        m.rightLeg.xRot = m.leftLeg.xRot = -1.35f;
        m.rightLeg.yRot = 0.25f;
        m.leftLeg.yRot = -0.25f;
        m.rightLeg.zRot = 0.12f;
        m.leftLeg.zRot = -0.12f;
        m.hat.copyFrom(m.head);
    }

    /** Trying to sit up in bed; above weight 20 it becomes a helpless flail. */
    private static void applyBedStruggle(PlayerModel<?> m, State s, int weight, float age) {
        float partial = age - (float) Math.floor(age);
        // cycle runs from 0 to 1 across the 80-tick struggle.
        float cycle = (BED_STRUGGLE_TICKS - s.struggleTicks + partial) / BED_STRUGGLE_TICKS;
        // Above weight 20 the sit-up is replaced entirely by the flail.
        if (weight > 20) {
            applyBedFlail(m, cycle, age);
            return;
        }
        // rise climbs over the first 60 percent, falls back by 85 percent and then stays flat; it
        // is smoothstepped on the next line.
        float rise = cycle < 0.6f ? cycle / 0.6f : cycle < 0.85f ? 1f - (cycle - 0.6f) / 0.25f : 0f;
        rise = rise * rise * (3f - 2f * rise);
        // reach lowers the peak bend from 1 at weight 18 to 0.7 at weight 20; weight 19 gives
        // 0.85.
        float reach = 1f - 0.3f * Mth.clamp(weight - 18, 0, 2) / 2f;
        // The straining tremble only plays while rising.
        float shake = cycle < 0.65f ? Mth.sin(age * 3.1f) * 0.035f * rise : 0f;
        float bend = reach * rise + shake;
        float sin = Mth.sin(bend);
        float cos = Mth.cos(bend);
        float dy = 12.0f - 12.0f * cos;
        float dz = -12.0f * sin;
        m.body.xRot = bend;
        m.body.y = dy; m.body.z = dz;
        m.head.y = dy; m.head.z = dz;
        m.head.xRot = 0.35f * rise;
        m.rightArm.y = m.leftArm.y = dy + 2.0f * cos;
        m.rightArm.z = m.leftArm.z = dz + 2.0f * sin;
        // Arms are held 1.25 radians ahead of the body's bend, with twice the body tremble.
        m.rightArm.xRot = m.leftArm.xRot = bend - 1.25f + shake * 2f;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        m.rightArm.zRot = 0.1f;
        m.leftArm.zRot = -0.1f;
        m.rightLeg.xRot = m.leftLeg.xRot = 0f;
        m.hat.copyFrom(m.head);
    }

    private static void applyBedFlail(PlayerModel<?> m, float cycle, float age) {
        // Body offsets are zeroed so no leftover bend remains; heave is sin squared over three
        // cycles of the 80 ticks, giving three heaves, while the arms paddle overhead and the legs
        // kick.
        float heave = Mth.sin(cycle * 3f * Mth.PI);
        heave *= heave;
        float paddle = Mth.sin(age * 0.9f);
        m.body.xRot = 0f;
        m.body.y = 0f;
        m.body.z = 0f;
        m.head.y = 0f;
        m.head.z = 0f;
        m.head.xRot = 0.3f * heave;
        m.head.yRot = 0.15f * Mth.sin(age * 0.4f);
        m.rightArm.y = m.leftArm.y = 2f;
        m.rightArm.z = m.leftArm.z = 0f;
        m.rightArm.xRot = -2.5f + 0.35f * paddle - 0.2f * heave;
        m.leftArm.xRot = -2.5f - 0.35f * paddle - 0.2f * heave;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        m.rightArm.zRot = 0.35f + 0.15f * paddle;
        m.leftArm.zRot = -0.35f + 0.15f * paddle;
        float kick = Mth.sin(age * 0.7f) * (0.25f + 0.25f * heave);
        m.rightLeg.xRot = -0.2f + kick;
        m.leftLeg.xRot = -0.2f - kick;
        m.hat.copyFrom(m.head);
    }

    public static void startBump(int entityId) {
        // Restarts the bump; see BUMP_TICKS for what it suppresses.
        STATES.computeIfAbsent(entityId, id -> new State()).bumpTicks = BUMP_TICKS;
    }

    // --- Falls and landings ---

    /** kind 0: butt landing, 1: bounce, anything else: belly flop. */
    public static void startImpact(int entityId, int kind) {
        // BUTT_SLAM and the default both reset the fall blend and start an impact from tick 0.
        // BELLY_BOUNCE instead leaves impactKind alone and holds the fall blend at full for up to
        // 120 ticks, with fallButt cleared so the belly-first fall pose shows.
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        switch (kind) {
            case ImpactPacket.BUTT_SLAM -> {
                s.impactKind = 0;
                s.impactTicks = 0;
                s.bouncing = false;
                s.fallPrev = 0f;
                s.fallCur = 0f;
            }
            case ImpactPacket.BELLY_BOUNCE -> {
                s.bouncing = true;
                s.bounceTicks = 0;
                s.fallPrev = 1f;
                s.fallCur = 1f;
                s.fallButt = false;
            }
            default -> {
                s.impactKind = 2;
                s.impactTicks = 0;
                s.bouncing = false;
                s.fallPrev = 0f;
                s.fallCur = 0f;
            }
        }
    }

    private static void stepFall(Player p, State s, int weight) {
        // Free fall excludes the ground, water, flying, elytra gliding and riding; from
        // IMPACT_MIN_WEIGHT up, the peak height is recorded from the first airborne tick.
        boolean free = !p.onGround() && !p.isInWater() && !p.getAbilities().flying && !p.isFallFlying()
            && !p.isPassenger();
        if (free && weight >= IMPACT_MIN_WEIGHT) {
            if (!s.airborne) {
                s.airborne = true;
                s.peakY = p.getY();
            }
            s.peakY = Math.max(s.peakY, p.getY());
        } else {
            s.airborne = false;
        }
        // Falling pose only once the total drop will be enough for an impact.
        boolean falling = false;
        // The falling pose needs downward speed above 0.1 per tick, more than 1.5 blocks already
        // fallen, and fallen plus the distance left to the ground of at least
        // WeightImpactHandler.minFall, so it shows before landing. For example, 2 blocks fallen
        // with 3 left passes if minFall is 5 or less.
        if (s.airborne && p.getDeltaMovement().y < -0.1) {
            double fallen = s.peakY - p.getY();
            falling = fallen > 1.5 && fallen + groundBelow(p) >= WeightImpactHandler.minFall(weight);
        }
        // Holding sneak while falling picks the butt-first pose; the choice stays fixed once
        // falling stops.
        if (falling) s.fallButt = p.isShiftKeyDown();
        s.fallPrev = s.fallCur;
        float target = falling || s.bouncing ? 1f : 0f;
        // Moves fallCur toward its target by at most 0.2 per tick, after saving the old value for
        // interpolation.
        s.fallCur += Mth.clamp(target - s.fallCur, -0.2f, 0.2f);
        // The bounce ends 120 ticks after it began.
        if (s.bouncing && ++s.bounceTicks > 120) s.bouncing = false;
        if (s.impactKind >= 0) {
            int total = s.impactKind == 0 ? BUTT_TOTAL : BELLY_TOTAL;
            // The impact clears once impactTicks reaches the total for its kind, 50 or 55.
            if (++s.impactTicks >= total) s.impactKind = -1;
        }
    }

    /** Distance down to the ground (or any fluid), up to 64 blocks. */
    private static double groundBelow(Player p) {
        Vec3 from = p.position();
        // Casts 64 blocks straight down from the feet against collision shapes and any fluid; a
        // miss reports 64.
        BlockHitResult hit = p.level().clip(new ClipContext(from, from.add(0, -64, 0), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY, p));
        return hit.getType() == HitResult.Type.MISS ? 64.0 : from.y - hit.getLocation().y;
    }

    /**
     * Per-tick update for one player: counts down timers, advances the tumble and the charge, runs
     * the step helpers, fires the burp callback and updates catch-breath. stepSweat must run
     * before stepBreath, which reads sweatTicks and runTicks; stepSnow must run before stepIdle,
     * which reads noticeTicks; and liftTicks is decremented before stepSweat, which relies on it.
     */
    private static void step(Player p, State s, long now) {
        stepFall(p, s, ClientWeightCache.get(p.getId()));
        if (s.bumpTicks > 0) s.bumpTicks--;
        if (s.struggleTicks > 0) {
            s.struggleTicks--;
            // Above weight 20, the bed flail kicks when the remaining ticks are 13 mod 26, which
            // happens three times per struggle, at 65, 39 and 13 remaining.
            if (ClientWeightCache.get(p.getId()) > 20 && s.struggleTicks % 26 == 13) {
                JiggleState.kick(p.getId(), 0.9f, 0.6f, 0.3f);
            }
        }
        if (s.liftTicks > 0) s.liftTicks--;
        if (s.slimeTicks > 0) s.slimeTicks--;
        if (s.rumbleTicks > 0) s.rumbleTicks--;
        if (s.stretchTicks > 0) s.stretchTicks--;
        if (s.annoyedTicks > 0) {
            s.annoyedTicks--;
            // Walking away cuts the annoyed pose short once it has settled.
            double moved = Math.abs(p.getX() - p.xo) + Math.abs(p.getZ() - p.zo);
            // Once fewer than 80 ticks remain, moving more than 0.05 blocks in a tick ends the
            // annoyed pose.
            if (moved > 0.05 && s.annoyedTicks < 80) s.annoyedTicks = 0;
        }
        // Saved every tick, even when not tumbling, so interpolation always starts from the
        // current angle.
        s.rollAnglePrev = s.rollAngle;
        if (s.rolling) {
            double dx = p.getX() - p.xo;
            double dz = p.getZ() - p.zo;
            double d = Math.sqrt(dx * dx + dz * dz);
            // The direction only updates when moving more than 0.01 per tick, so the last axis is
            // kept while still.
            if (d > 0.01) {
                s.rollDirX = (float) (dx / d);
                s.rollDirZ = (float) (dz / d);
            }
            // Moving 0.2 blocks adds 0.2 / 0.55 = 0.36 to the angle.
            s.rollAngle += (float) (d / 0.55);
        }
        if (s.dizzyTicks > 0) {
            s.dizzyTicks--;
            // Stars every third tick, 0.45 blocks out and above the eyes, the angle advancing 1.5
            // radians between stars.
            if (s.dizzyTicks % 3 == 0) {
                // Stars circling the head.
                float a = s.dizzyTicks * 0.5f;
                p.level().addParticle(ParticleTypes.CRIT, p.getX() + Mth.cos(a) * 0.45, p.getEyeY() + 0.55,
                    p.getZ() + Mth.sin(a) * 0.45, 0, 0, 0);
            }
        }
        stepSweat(p, s);
        stepBreath(p, s);
        stepEmote(p, s);
        stepSnow(p, s);
        stepIce(p, s);
        stepLadder(p, s);
        stepFloat(p, s);
        stepIdle(p, s);
        if (s.nauseaTicks > 0) {
            s.nauseaTicks--;
            // Slime particles on about one in three of every seventh tick.
            if (s.nauseaTicks % 7 == 0 && p.level().random.nextInt(3) == 0) {
                Vec3 look = p.getLookAngle();
                p.level().addParticle(ParticleTypes.ITEM_SLIME, p.getX() + look.x * 0.35, p.getEyeY() - 0.15,
                    p.getZ() + look.z * 0.35, 0, 0, 0);
            }
        }
        if (s.rollTicks > 0) {
            // During the roll, the body yaw is pinned facing away from the bed direction, both
            // current and previous, so no turn is interpolated.
            float yaw = s.rollBed.getOpposite().toYRot();
            p.yBodyRotO = yaw;
            p.yBodyRot = yaw;
            // On the last tick the body snaps to face the bed direction and a belly landing
            // starts.
            if (--s.rollTicks == 0) {
                // Rolled out of bed: land on the belly.
                p.yBodyRot = p.yBodyRotO = s.rollBed.toYRot();
                startImpact(p.getId(), ImpactPacket.BELLY_LAND);
                JiggleState.kick(p.getId(), 1.3f, 1.0f, 0.7f);
            }
        }
        ClientWeightCache.Growth g = ClientWeightCache.growth(p.getId());
        // A finished growth is ended here with a kick; apply shows the growth pose while one is
        // present.
        if (g != null && g.progress() >= 1f) {
            ClientWeightCache.endGrowth(p.getId());
            JiggleState.kick(p.getId(), 1.2f, 1.0f, 0.8f);
        }
        s.chargePrev = s.charge;
        // A running bump forces the target to zero; the charge eases 30 percent of the gap each
        // tick, so from 0 toward 0.7 it goes 0.21, 0.36, 0.46.
        float target = s.bumpTicks > 0 ? 0f : chargeTarget(p);
        s.charge += (target - s.charge) * 0.3f;
        if (s.burpTicks > 0) {
            // The callback runs once, on the tick 10 ticks into the burp, before the count drops.
            if (BURP_TICKS - s.burpTicks >= BURP_RELEASE_AT && s.burpRelease != null) {
                s.burpRelease.run();
                s.burpRelease = null;
            }
            s.burpTicks--;
        }
        // Catching breath after a long sprint or a burst of jumps.
        int weight = ClientWeightCache.get(p.getId());
        boolean sprinting = p.isSprinting();
        boolean onGround = p.onGround();
        // A jump is leaving the ground with upward speed above 0.2 per tick.
        boolean jumped = s.wasOnGround && !onGround && p.getDeltaMovement().y > 0.2;
        if (jumped) {
            s.jumpTimes.addLast(now);
            s.lastJump = now;
        }
        // Drops jumps older than the window from the front.
        while (!s.jumpTimes.isEmpty() && now - s.jumpTimes.peekFirst() > JUMP_WINDOW_TICKS) {
            s.jumpTimes.removeFirst();
        }
        // Three jumps within the window mark a burst as pending, and it stays pending after they
        // age out until it triggers or the weight is below the minimum.
        if (s.jumpTimes.size() >= JUMPS_FOR_BREATH) s.jumpsPending = true;
        // Sprinting or jumping cancels any catch-breath pose.
        if (sprinting || jumped) s.breathTicks = 0;
        if (weight >= BREATH_MIN_WEIGHT) {
            // A sprint's end counts only after at least 40 ticks of sprinting.
            boolean sprintEnded = s.wasSprinting && !sprinting && s.sprintTicks >= SPRINT_TICKS_FOR_BREATH;
            boolean jumpsSettled = s.jumpsPending && onGround && now - s.lastJump >= SETTLE_TICKS_AFTER_JUMP;
            if (sprintEnded || jumpsSettled) {
                // Breath lasts 50 + 4 * weight ticks, 130 at weight 20.
                s.breathTotal = s.breathTicks = 50 + weight * 4;
                s.jumpsPending = false;
                s.jumpTimes.clear();
            }
        } else {
            s.jumpsPending = false;
        }
        // The sprint count is updated after the sprintEnded check, so that check still sees the
        // length of the sprint that just finished.
        s.sprintTicks = sprinting ? s.sprintTicks + 1 : 0;
        if (s.breathTicks > 0) s.breathTicks--;
        s.wasSprinting = sprinting;
        s.wasOnGround = onGround;
    }

    /** 0..1 catching-breath blend, eased in and out. */
    private static float breath(int entityId) {
        State s = STATES.get(entityId);
        // Fades in over 8 ticks and out over the last 15, then smoothstepped: 4 ticks in gives
        // 0.5, which eases to 0.5.
        if (s == null || s.breathTicks <= 0) return 0f;
        int elapsed = s.breathTotal - s.breathTicks;
        float in = Math.min(1f, elapsed / 8f);
        float out = Math.min(1f, s.breathTicks / 15f);
        float f = Math.min(in, out);
        return f * f * (3f - 2f * f);
    }

    /** Whole-body fall or landing pose: tilt about a pivot, a drop, and the limb targets. */
    public record FallPose(float tilt, float pivot, float drop, float amount, float legX, float legAlt, float legSplay,
            float armX, float armOut, float headX) {
        /**
         * All zero, amount included, so applyFallPose skips it.
         */
        static final FallPose NONE = new FallPose(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
    }

    private static float smooth(float x) {
        // Clamped smoothstep, 0 at or below 0 and 1 at or above 1.
        x = Mth.clamp(x, 0, 1);
        return x * x * (3f - 2f * x);
    }

    /**
     * Priority is the lie-down emote tilt, the belly slide, the butt landing, the belly landing,
     * then the in-air fall blend. Returns NONE when none applies or the blend is 0.001 or less.
     */
    public static FallPose fallPose(int entityId, float partial) {
        State s = STATES.get(entityId);
        if (s == null) return FallPose.NONE;
        float e = Math.min(1f, ClientWeightCache.get(entityId) / 20f);
        float age = s.impactTicks + partial;
        float pi = Mth.PI;
        // The lie-down pose has amount 0, so applyFallPose leaves the limbs to applyEmote.
        if (s.emote == Emotes.LIE_DOWN && previewEmote < 0) {
            // Lying-down emote: tip onto the back.
            float down = smooth((s.emoteAge + partial) / LIE_TICKS);
            return new FallPose(-pi / 2f * down, 0.9f, 0.775f * down, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        }
        if (s.sliding) {
            // The slide kick uses the entity's tickCount when it is found in the level, and 0
            // otherwise.
            Player p = Minecraft.getInstance().level == null ? null
                : Minecraft.getInstance().level.getEntity(entityId) instanceof Player pl ? pl : null;
            float kick = 0.15f * Mth.sin(((p != null ? p.tickCount : 0) + partial) * 0.5f);
            // Belly-down drop is 0.9 - (2 + 8e) / 16: 0.775 at weight 0 and 0.275 at weight 20.
            return new FallPose(pi / 2f, 0.9f, 0.9f - (2f + 8f * e) / 16f, 1f, 0.1f, kick, 0.1f, -2.9f, 0.15f, -1.2f);
        }
        if (s.impactKind == 0) {
            // Butt landing: sit with a wobble, then push back up.
            float sitDrop = 0.62f - 0.1f * e;
            if (age < BUTT_SIT) {
                // settle decays an extra 0.2 backward tilt with a 3-tick time constant, and the
                // wobble dies out with a 6-tick one.
                float settle = (float) Math.exp(-age / 3f);
                float wobble = 0.05f * (float) Math.exp(-age / 6f) * Mth.sin(age * 1.4f);
                return new FallPose(-0.15f - 0.2f * settle + wobble, 0.75f, sitDrop, 1f, -1.45f, 0f, 0.3f, 0.5f,
                    0.35f, 0.15f);
            }
            // The get-up takes 20 ticks: the tilt returns to 0 with a forward push peaking
            // halfway, while drop and amount fall to 0.
            float u = smooth((age - BUTT_SIT) / 20f);
            float push = Mth.sin(pi * u);
            return new FallPose(Mth.lerp(u, -0.15f, 0f) + 0.55f * push, 0.75f, sitDrop * (1f - u), 1f - u,
                -1.45f + 0.6f * push, 0f, 0.3f, 0.5f - 1.4f * push, 0.35f, 0.15f - 0.5f * push);
        }
        if (s.impactKind == 2) {
            // Belly flop: rock on the belly, then push back up.
            float bellyDrop = 0.9f - (2f + 8f * e) / 16f;
            if (age < BELLY_LIE) {
                // Rocking on the belly decays with a 6-tick time constant.
                float rock = 0.08f * (float) Math.exp(-age / 6f) * Mth.sin(age * 1.3f);
                return new FallPose(pi / 2f + rock, 0.9f, bellyDrop, 1f, 0.1f, 0f, 0.15f, -1.3f, 0.7f, -1.1f);
            }
            // The get-up takes 30 ticks, and the arm spread is gone a quarter of the way in.
            float u = smooth((age - BELLY_LIE) / 30f);
            float push = Mth.sin(pi * u);
            return new FallPose(pi / 2f * (1f - u), 0.9f, bellyDrop * (1f - u), 1f - u, -0.5f * push, 0f,
                0.15f, -1.55f, 0.7f * Math.max(0f, 1f - u * 4f), -1.1f);
        }
        // In-air blend, interpolated between the last two ticks.
        float fall = Mth.lerp(partial, s.fallPrev, s.fallCur);
        if (fall <= 0.001f) return FallPose.NONE;
        Player p = Minecraft.getInstance().level == null ? null
            : Minecraft.getInstance().level.getEntity(entityId) instanceof Player pl ? pl : null;
        float flail = Mth.sin(((p != null ? p.tickCount : 0) + partial) * 0.9f);
        // Falls with sneak held tip back with the legs forward and the arms up, except during a
        // bounce.
        if (s.fallButt && !s.bouncing) {
            return new FallPose(-0.5f * fall, 0.9f, 0f, fall, -1.4f, 0.1f * flail, 0.25f, -2.6f + 0.3f * flail, 0.4f,
                0.3f);
        }
        // Otherwise belly first: a tilt of 1.25 times the blend plus flail jitter, with the arms
        // out wide.
        return new FallPose((1.25f + 0.06f * flail) * fall, 0.9f, 0f, fall, 0.45f, 0.3f * flail, 0.1f, -0.3f,
            1.3f + 0.35f * flail, -1.0f);
    }

    /** Applies the limb part of a fall pose; false when there is none. */
    private static boolean applyFallPose(PlayerModel<?> m, FallPose f) {
        // Returns false at an amount of 0.001 or less, so apply goes on to the walk pose.
        if (f.amount() <= 0.001f) return false;
        float a = f.amount();
        // Resets offsets that other poses may have moved, so the limb angles start from the
        // default rig.
        m.body.xRot = 0f;
        m.head.y = 0f;
        m.rightLeg.z = m.leftLeg.z = 0.1f;
        m.rightLeg.y = m.leftLeg.y = 12f;
        m.rightArm.y = m.leftArm.y = 2f;
        // The legs alternate by legAlt around legX.
        m.rightLeg.xRot = Mth.lerp(a, m.rightLeg.xRot, f.legX() + f.legAlt());
        m.leftLeg.xRot = Mth.lerp(a, m.leftLeg.xRot, f.legX() - f.legAlt());
        m.rightLeg.zRot = f.legSplay() * a;
        m.leftLeg.zRot = -f.legSplay() * a;
        m.rightArm.xRot = Mth.lerp(a, m.rightArm.xRot, f.armX());
        m.leftArm.xRot = Mth.lerp(a, m.leftArm.xRot, f.armX());
        m.rightArm.zRot = Mth.lerp(a, m.rightArm.zRot, f.armOut());
        m.leftArm.zRot = Mth.lerp(a, m.leftArm.zRot, -f.armOut());
        m.head.xRot = Mth.lerp(a, m.head.xRot, f.headX());
        return true;
    }

    /** Clears the offsets and rotations this class sets that vanilla doesn't reset. */
    public static void reset(PlayerModel<?> m) {
        m.body.xRot = m.body.yRot = m.body.zRot = 0f;
        m.head.zRot = 0f;
        m.head.z = 0f;
        m.body.z = 0f;
        m.body.x = 0f;
        m.head.x = 0f;
        m.rightArm.z = m.leftArm.z = 0f;
        m.rightLeg.zRot = m.leftLeg.zRot = 0f;
        m.rightLeg.yRot = m.leftLeg.yRot = 0f;
        // Arm y goes back to 2, the shoulder height that applyFallPose and the wedged pose also
        // use.
        m.rightArm.y = m.leftArm.y = 2f;
    }

    // --- Squeezing through gaps ---

    public static boolean isSqueezeVisual(Player p, int weight) {
        // Shows the squeeze from MIN_WEIGHT up to below STUCK_WEIGHT, on the ground, when the
        // player is squeezing or, for remote players, when they don't fit at that weight.
        return weight >= Squeeze.MIN_WEIGHT && weight < Squeeze.STUCK_WEIGHT && p.onGround()
            && (Squeeze.isSqueezing(p) || !p.isLocalPlayer() && !Squeeze.fits(p, weight));
    }

    /** Sideways shuffle with the head turned along the gap. */
    private static void applySqueeze(PlayerModel<?> m, float age, float limbSwingAmount) {
        // Step strength is limb swing times 2, held between 0.3 and 1, so the shuffle continues
        // slowly even when standing.
        float step = Mth.sin(age * 0.6f) * Mth.clamp(limbSwingAmount * 2f, 0.3f, 1f);
        // The head turns by 1.117 radians, 64 degrees.
        m.head.yRot -= 1.1170107f;
        m.rightLeg.xRot = m.leftLeg.xRot = 0f;
        m.rightLeg.zRot = Math.max(0f, step) * 0.3f;
        m.leftLeg.zRot = Math.min(0f, step) * 0.3f;
        m.rightArm.xRot = m.leftArm.xRot = 0f;
        m.rightArm.zRot = 0.02f;
        m.leftArm.zRot = -0.02f;
        m.body.zRot = step * 0.04f;
        m.hat.copyFrom(m.head);
    }

    public static boolean isStuckVisual(Player p, int weight) {
        // Stuck from STUCK_WEIGHT up, on the ground and wedged according to Squeeze.
        return weight >= Squeeze.STUCK_WEIGHT && p.onGround() && Squeeze.isWedged(p);
    }

    /** Getting up from sitting: rocks forward a few times, then pushes up. */
    private static void applyStandUp(PlayerModel<?> m, float u, int rocks) {
        // u runs from 0 to 1: the first 60 percent rocks forward rocks times as half sines of
        // 0.45, then the bend eases from 0.5 down to 0 as the push finishes. With rocks = 3 each
        // rock spans 0.2 of u.
        float rockEnd = 0.6f;
        float bend;
        if (u < rockEnd) {
            float r = u / rockEnd * rocks;
            bend = 0.45f * Mth.sin((r - (float) Math.floor(r)) * Mth.PI);
        } else {
            float push = (u - rockEnd) / (1f - rockEnd);
            bend = 0.5f * (1f - push * push);
        }
        // The hands hold a 0.6 blend while rocking, then fade out over the push.
        float hands = u < rockEnd ? 0.6f : 1f - (u - rockEnd) / (1f - rockEnd);
        bendAt(m, bend);
        m.rightArm.xRot = Mth.lerp(hands, m.rightArm.xRot, -0.7f);
        m.leftArm.xRot = Mth.lerp(hands, m.leftArm.xRot, -0.7f);
        m.rightArm.zRot = Mth.lerp(hands, m.rightArm.zRot, 0.25f);
        m.leftArm.zRot = Mth.lerp(hands, m.leftArm.zRot, -0.25f);
        m.rightLeg.zRot += 0.12f;
        m.leftLeg.zRot -= 0.12f;
        m.head.xRot -= 0.3f * bend;
    }

    /** Moves every part vertically by dy model pixels. */
    private static void lift(PlayerModel<?> m, float dy) {
        // Model y grows downward, so a negative dy raises the whole body.
        m.head.y += dy;
        m.body.y += dy;
        m.rightArm.y += dy;
        m.leftArm.y += dy;
        m.rightLeg.y += dy;
        m.leftLeg.y += dy;
    }

    /** Bends forward at the hips by moving the legs around the body's pivot. */
    private static void bendAt(PlayerModel<?> m, float bend) {
        m.body.xRot = bend;
        // The legs move so their tops stay at the body's hip end, (12 sin, 12 cos) from the neck
        // for a 12-pixel body.
        m.rightLeg.z = m.leftLeg.z = 12f * Mth.sin(bend);
        m.rightLeg.y = m.leftLeg.y = 12f * Mth.cos(bend);
    }

    /** Lowers the body so it rests on the floor given its bend and leg angle. */
    private static void toFloor(PlayerModel<?> m, float bend, float legs) {
        // Upright body plus legs stand 24 pixels tall; a bend or a leg angle shortens each
        // 12-pixel segment's height to 12 cos, and the difference moves everything down. Sitting
        // with legs at 1.45 lowers the body by 12 - 12 cos 1.45 = 10.5 pixels.
        lift(m, 24f - (12f * Mth.cos(bend) + 12f * Mth.cos(legs)));
    }

    // --- Gym activities ---

    private static void applyGym(PlayerModel<?> m, AbstractClientPlayer p, ClientGym.Activity a, float t, float age,
            float partial) {
        // Pose by activity kind, where t is ticks into the activity and age the entity age;
        // unknown kinds leave the vanilla pose.
        switch (a.kind) {
            case 1 -> {
                // Jump rope, timed to the rope's angle.
                float angle = ClientGym.ropeAngle(p, partial);
                // A NaN rope angle is treated as 0.
                float rad = (float) Math.toRadians(Float.isNaN(angle) ? 0.0 : angle);
                float under = Mth.cos(rad - Mth.PI);
                // hop is under squared where under is positive, so the body rises most at a rope
                // angle of 180 degrees: 3.5 pixels at weight 0 and 1.75 at weight 20.
                float hop = Math.max(0f, under) * Math.max(0f, under);
                // land sinks the body by up to 0.6 pixels around a rope angle of 90 degrees.
                float land = Math.max(0f, -Mth.sin(rad - Mth.PI)) * 0.5f;
                float w = ClientWeightCache.get(p.getId()) / 20f;
                lift(m, -3.5f * hop * (1f - 0.5f * w) + 1.2f * land);
                m.rightArm.zRot = 0.45f + 0.25f * w;
                m.leftArm.zRot = -0.45f - 0.25f * w;
                m.rightArm.xRot = m.leftArm.xRot = -0.3f + 0.22f * Mth.cos(rad);
                m.rightArm.yRot = 0.15f * Mth.sin(rad);
                m.leftArm.yRot = -0.15f * Mth.sin(rad);
                m.rightLeg.xRot = m.leftLeg.xRot = 0.25f * hop - 0.15f * land;
                m.rightLeg.zRot = 0.03f;
                m.leftLeg.zRot = -0.03f;
                m.head.xRot = 0.25f;
            }
            case 2 -> {
                // Sitting on the floor.
                toFloor(m, 0f, 1.45f);
                m.rightLeg.xRot = m.leftLeg.xRot = -1.45f;
                m.rightLeg.yRot = 0.2f;
                m.leftLeg.yRot = -0.2f;
                m.rightArm.xRot = m.leftArm.xRot = 0.5f;
                m.rightArm.zRot = 0.4f;
                m.leftArm.zRot = -0.4f;
                m.head.xRot = 0.3f;
            }
            case 3 -> {
                // Held poses, chosen by value.
                float in = Math.min(1f, t / 10f);
                float breathe = 0.03f * Mth.sin(age * 0.15f);
                switch (a.value) {
                    case 0 -> {
                        m.rightArm.xRot = m.leftArm.xRot = -2.9f * in;
                        m.rightArm.zRot = -0.25f * in;
                        m.leftArm.zRot = 0.25f * in;
                        m.rightLeg.xRot = -0.35f * in;
                        m.rightLeg.zRot = -0.9f * in;
                    }
                    case 1 -> {
                        // Bent forward at 1.25 with the legs pitched back, then lowered so it
                        // rests on the floor.
                        float bend = 1.25f * in;
                        float legs = -0.35f * in;
                        bendAt(m, bend);
                        m.rightLeg.xRot = m.leftLeg.xRot = legs;
                        toFloor(m, bend, legs);
                        m.rightArm.xRot = m.leftArm.xRot = -0.45f * in + breathe;
                        m.head.xRot = 0.6f * in;
                    }
                    case 2 -> {
                        m.rightArm.zRot = 1.5f * in;
                        m.leftArm.zRot = -1.5f * in;
                        m.rightLeg.xRot = -0.7f * in;
                        m.leftLeg.xRot = 0.5f * in;
                        toFloor(m, 0f, 0.7f * in);
                        m.head.yRot = -0.5f * in;
                    }
                    case 3 -> {
                        bendAt(m, -0.35f * in);
                        m.rightArm.xRot = m.leftArm.xRot = 0.25f * in;
                        m.head.xRot = -0.6f * in + breathe;
                    }
                    default -> {
                        // Deep fold: body bent 1.35 with the legs at 1.45, lowered to the floor.
                        float bend = 1.35f * in;
                        float legs = 1.45f * in;
                        bendAt(m, bend);
                        m.rightLeg.xRot = m.leftLeg.xRot = legs;
                        toFloor(m, bend, legs);
                        m.rightArm.xRot = m.leftArm.xRot = -1.45f * in;
                        m.head.xRot = 0.8f * in;
                    }
                }
            }
            case 4 -> {
                float w = Mth.sin(t * 1.1f);
                m.rightArm.zRot = 1.2f + 0.5f * w;
                m.leftArm.zRot = -1.2f + 0.5f * w;
                m.rightArm.xRot = m.leftArm.xRot = -0.5f * w;
                m.body.zRot = 0.25f * w;
                m.rightLeg.xRot = -0.4f;
                m.head.zRot = 0.2f * w;
            }
            case 5 -> {
                // Bouncing, with a short move that fades out, chosen by value.
                float k = Math.max(0f, 1f - t / 8f);
                float bounce = Math.abs(Mth.sin(age * 0.5f));
                lift(m, -1.2f * bounce);
                switch (a.value) {
                    case 0 -> {
                        m.body.zRot = 0.15f * k;
                        m.leftArm.zRot = -1.3f * k;
                        m.leftLeg.zRot = -0.4f * k;
                    }
                    case 2 -> {
                        m.rightArm.xRot = m.leftArm.xRot = -2.8f * k;
                        m.rightArm.zRot = -0.3f * k;
                        m.leftArm.zRot = 0.3f * k;
                    }
                    case 3 -> {
                        m.body.zRot = -0.15f * k;
                        m.rightArm.zRot = 1.3f * k;
                        m.rightLeg.zRot = 0.4f * k;
                    }
                    default -> {
                        // The default move starts 2 pixels lower and rises back as k fades.
                        lift(m, 2f * k);
                        m.rightLeg.xRot = -0.3f * k;
                        m.leftLeg.xRot = 0.3f * k;
                        m.rightArm.xRot = m.leftArm.xRot = 0.3f * k;
                    }
                }
                m.head.xRot = 0.15f * bounce;
            }
            default -> {}
        }
    }

    /** Exercise bike: pedals only while the bike activity runs. */
    private static void applyBike(PlayerModel<?> m, Player p, float age) {
        ClientGym.Activity a = ClientGym.activity(p.getId());
        // Pedalling only while the activity kind is 6; otherwise the legs hold the middle of the
        // stroke.
        float pedal = a != null && a.kind == 6 ? age * 0.6f : 0f;
        m.rightLeg.xRot = -1.15f + 0.45f * Mth.sin(pedal);
        m.leftLeg.xRot = -1.15f - 0.45f * Mth.sin(pedal);
        m.rightLeg.yRot = 0.1f;
        m.leftLeg.yRot = -0.1f;
        m.rightArm.xRot = m.leftArm.xRot = -1.05f;
        m.rightArm.zRot = 0.15f;
        m.leftArm.zRot = -0.15f;
        m.body.xRot = 0.25f;
        m.head.xRot = -0.1f + (pedal != 0f ? 0.04f * Mth.sin(pedal * 2f) : 0f);
        m.hat.copyFrom(m.head);
    }

    /** Curse: arms out and swaying, then sitting down rubbing the belly, then standing back up. */
    private static void applyCurse(PlayerModel<?> m, float t) {
        // Three phases by t: before 80 the arms are out and swaying, from 80 to 116 the player
        // sits and rubs, and from 116 stands back up over 24 ticks.
        if (t < 80f) {
            float in = Math.min(1f, t / 15f);
            float sway = Mth.sin(t * 0.2f);
            m.rightArm.zRot = 1.1f * in + 0.1f * sway;
            m.leftArm.zRot = -1.1f * in - 0.1f * sway;
            m.rightArm.xRot = m.leftArm.xRot = -0.3f * in;
            m.head.xRot = -0.45f * in;
            m.rightLeg.xRot = 0.15f * sway * in;
            m.leftLeg.xRot = -0.15f * sway * in;
            m.rightLeg.zRot = 0.08f * in;
            m.leftLeg.zRot = -0.08f * in;
            return;
        }
        // stand ramps from 0 to 1 between tick 116 and tick 140, and sit is its complement.
        float stand = t >= 116f ? Math.min(1f, (t - 116f) / 24f) : 0f;
        float sit = 1f - stand;
        toFloor(m, 0f, 1.45f * sit);
        m.rightLeg.xRot = m.leftLeg.xRot = -1.45f * sit;
        m.rightLeg.yRot = 0.2f * sit;
        m.leftLeg.yRot = -0.2f * sit;
        if (t < 116f) {
            // The circle's phase starts at tick 86, so it is negative from 80 to 86.
            float circle = (t - 86f) * 0.4f;
            m.rightArm.xRot = -0.7f + 0.15f * Mth.sin(circle);
            m.leftArm.xRot = -0.7f + 0.15f * Mth.cos(circle);
            m.rightArm.yRot = -0.4f + 0.12f * Mth.cos(circle);
            m.leftArm.yRot = 0.4f - 0.12f * Mth.sin(circle);
            m.head.xRot = 0.5f;
        } else {
            m.rightArm.xRot = m.leftArm.xRot = -0.6f * sit;
            // A forward lean peaking halfway through standing.
            m.body.xRot = 0.3f * Mth.sin(stand * Mth.PI);
            m.head.xRot = 0.2f * sit;
        }
    }

    /** Wedged in a gap: push, pant, wiggle, repeat; the cycle slows with weight. */
    private static void applyWedged(PlayerModel<?> m, float t, int weight) {
        // The cycle length grows with weight: 150 at weight 0, 220 at 20 and 260 at 40. Within it
        // the push builds until 40 percent, holds to 50 and releases by 58; the pant runs from 55
        // to 78, and the wiggle fills the rest.
        float e = Math.min(1f, weight / 20f);
        float cycle = 150f + 70f * e + 40f * Mth.clamp((weight - 20) / 20f, 0, 1);
        float u = t % cycle / cycle;
        float push = u < 0.4f ? u / 0.4f : u < 0.5f ? 1f : u < 0.58f ? 1f - (u - 0.5f) / 0.08f : 0f;
        push = push * push * (3f - 2f * push);
        // The tremble grows with push squared, so it only shows near a full push.
        float tremble = Mth.sin(t * 2.2f) * 0.06f * push * push;
        float pant = u >= 0.55f && u < 0.78f ? Math.abs(Mth.sin((u - 0.55f) / 0.23f * 3f * Mth.PI)) : 0f;
        float wiggle = u >= 0.78f ? Mth.sin((u - 0.78f) / 0.22f * 3f * Mth.PI) : 0f;
        m.rightArm.xRot = -1.25f - 0.25f * push + tremble;
        m.leftArm.xRot = -1.25f - 0.25f * push - tremble;
        m.rightArm.zRot = 0.95f - 0.15f * push + 0.2f * wiggle;
        m.leftArm.zRot = -0.95f + 0.15f * push + 0.2f * wiggle;
        m.rightArm.y = m.leftArm.y = 2f + 1f * push - 0.9f * pant;
        // A brief backward dip from 50 to 62 percent, right after the push.
        float lean = 0.28f * push - 0.08f * (u >= 0.5f && u < 0.62f ? 1 : 0);
        m.body.xRot = lean + tremble * 0.5f;
        m.body.yRot = 0.18f * wiggle;
        m.body.zRot = tremble * 0.6f;
        m.rightLeg.xRot = 0.55f * push - 0.1f * wiggle;
        m.leftLeg.xRot = -0.3f * push + 0.1f * wiggle;
        m.rightLeg.zRot = 0.06f * wiggle;
        m.leftLeg.zRot = 0.06f * wiggle;
        // The legs are reattached at the hip for the body's pitch, as bendAt does.
        m.rightLeg.z = m.leftLeg.z = 12f * Mth.sin(m.body.xRot);
        m.rightLeg.y = m.leftLeg.y = 12f * Mth.cos(m.body.xRot);
        m.head.xRot = 0.35f * push - 0.3f * pant;
        m.head.yRot = 0.35f * wiggle;
        m.head.zRot = tremble;
        m.hat.copyFrom(m.head);
    }

    private static void applyStuck(PlayerModel<?> m, float age) {
        // A fast sine scaled by a slow envelope, so the strain comes in waves; body and head pitch
        // are added to the existing values and the legs follow the total.
        float shake = Mth.sin(age * 0.9f) * Math.abs(Mth.sin(age * 0.12f));
        m.rightArm.xRot = -1.45f + shake * 0.05f;
        m.leftArm.xRot = -1.45f - shake * 0.05f;
        m.rightArm.zRot = 0.55f;
        m.leftArm.zRot = -0.55f;
        m.rightLeg.xRot = 0.35f;
        m.leftLeg.xRot = -0.2f;
        m.body.zRot = shake * 0.04f;
        m.head.xRot += 0.2f;
        m.head.zRot = shake * 0.03f;
        m.body.xRot += 0.18f;
        m.rightLeg.z = m.leftLeg.z = 12f * Mth.sin(m.body.xRot);
        m.rightLeg.y = m.leftLeg.y = 12f * Mth.cos(m.body.xRot);
        m.hat.copyFrom(m.head);
    }

    private static boolean onRunningTreadmill(Player p) {
        // Reads the block at the player's own position, not the one below, and needs its RUNNING
        // property set.
        if (!p.onGround() || p.isPassenger() || p.isCrouching()) return false;
        BlockState s = p.level().getBlockState(p.blockPosition());
        return s.getBlock() instanceof TreadmillBlock && s.getValue(TreadmillBlock.RUNNING);
    }

    /** Treadmill run: light bodies jog with long strides, heavy ones plod and lean. */
    private static void applyTreadmill(PlayerModel<?> m, int weight, float age) {
        float e = Math.min(1f, weight / 20f);
        // Everything lerps between a light jog and a heavy plod by e: at weight 20 the stride
        // phase advances 0.38 per tick instead of 0.75, the stride is 0.45 instead of 0.95, and
        // the arms hold at -1.05 with small pumps.
        float ph = age * Mth.lerp(e, 0.75f, 0.38f);
        float s = Mth.sin(ph);
        float stride = Mth.lerp(e, 0.95f, 0.45f);
        m.rightLeg.xRot = s * stride;
        m.leftLeg.xRot = -s * stride;
        m.rightLeg.zRot = 0.07f * e;
        m.leftLeg.zRot = -0.07f * e;
        float base = Mth.lerp(e, -0.3f, -1.05f);
        float pump = Mth.lerp(e, 0.9f, 0.12f);
        m.rightArm.xRot = base - s * pump;
        m.leftArm.xRot = base + s * pump;
        m.rightArm.yRot = m.leftArm.yRot = 0f;
        float out = 0.05f + 0.3f * e;
        m.rightArm.zRot = out;
        m.leftArm.zRot = -out;
        m.body.yRot = s * Mth.lerp(e, 0.12f, 0.03f);
        m.body.zRot = s * 0.11f * e;
        m.head.zRot = -s * 0.04f * e;
        m.head.xRot += 0.3f * e + Mth.sin(age * 0.5f) * 0.05f * e;
        // Lean grows from 0.06 to 0.24 with weight, plus a bob at each footfall.
        float lean = Mth.lerp(e, 0.06f, 0.24f) + Math.abs(Mth.cos(ph)) * 0.03f;
        m.body.xRot += lean;
        // The legs are reattached for the total pitch once the lean is added.
        float total = m.body.xRot;
        m.rightLeg.z = m.leftLeg.z = 12f * Mth.sin(total);
        m.rightLeg.y = m.leftLeg.y = 12f * Mth.cos(total);
        m.rightArm.y = m.leftArm.y = 2f + Math.abs(Mth.cos(ph)) * Mth.lerp(e, 0.6f, 0.3f);
        m.hat.copyFrom(m.head);
    }

    /** Applies the highest-priority pose for this player on top of the vanilla pose. */
    public static void apply(PlayerModel<?> m, AbstractClientPlayer p, float limbSwing, float limbSwingAmount,
            float ageInTicks) {
        // Pose order: hammock or riding a lying player, annoyed, bean bag, bench, curse, bike,
        // gym, roll out of bed, tumble, slime struggle, bed struggle, snow notice, flail, heavy
        // climb, float, idle, brace, possessed, preview emote, emote, treadmill, stand-up, wedged,
        // squeeze, stuck, then everyday movement. Dizzy, nausea and fork feeding layer on without
        // returning, so a later pose may override them.
        int weight = ClientWeightCache.get(p.getId());
        if (p.getVehicle() instanceof HammockSeatEntity
            || (p.getVehicle() instanceof Player pillow && isLying(pillow.getId()))) {
            applyHammock(m);
            return;
        }
        // Fraction of the current tick, used wherever State ticks need interpolating.
        float frac = ageInTicks - (float) Math.floor(ageInTicks);
        State annoyed = STATES.get(p.getId());
        if (annoyed != null && annoyed.annoyedTicks > 0) {
            // The annoyed pose outranks every seat except the hammock.
            applyAnnoyed(m, p, ANNOYED_TICKS - annoyed.annoyedTicks + frac);
            return;
        }
        if (p.getVehicle() instanceof BeanBagSeatEntity) {
            applyBeanBag(m, weight, ageInTicks);
            return;
        }
        if (p.getVehicle() instanceof BenchSeatEntity) {
            applyBench(m, p, weight, ageInTicks);
            return;
        }
        // A negative age means no curse pose.
        float curse = ClientCurse.age(p.getId(), frac);
        if (curse >= 0f) {
            applyCurse(m, curse);
            m.hat.copyFrom(m.head);
            return;
        }
        if (p.getVehicle() instanceof BikeSeatEntity) {
            applyBike(m, p, ageInTicks);
            return;
        }
        ClientGym.Activity gym = ClientGym.activity(p.getId());
        if (gym != null) {
            applyGym(m, p, gym, gym.age + frac, ageInTicks, frac);
            m.hat.copyFrom(m.head);
            return;
        }
        State struggling = STATES.get(p.getId());
        if (struggling != null && struggling.rollTicks > 0) {
            // Rolling out of bed: stiff, arms at the sides.
            m.rightArm.xRot = m.leftArm.xRot = 0f;
            m.rightArm.zRot = 0.15f;
            m.leftArm.zRot = -0.15f;
            m.rightLeg.xRot = m.leftLeg.xRot = 0f;
            m.head.xRot = 0f;
            m.head.yRot = 0f;
            m.hat.copyFrom(m.head);
            return;
        }
        if (struggling != null && struggling.rolling) {
            applyRollCurl(m);
            return;
        }
        if (struggling != null && struggling.dizzyTicks > 0) {
            // Wobble layered onto whatever pose follows.
            applyDizzy(m, ageInTicks, Math.min(1f, struggling.dizzyTicks / 15f));
        }
        if (struggling != null && struggling.slimeTicks > 0) {
            applySlimeStruggle(m, ageInTicks);
            return;
        }
        // Nausea is skipped in bed and layers like the dizzy wobble.
        if (struggling != null && struggling.nauseaTicks > 0 && !p.isSleeping()) {
            applyNausea(m, ageInTicks, Math.min(1f, struggling.nauseaTicks / 20f));
        }
        // The bed struggle shows only while the player is actually sleeping.
        if (p.isSleeping() && struggling != null && struggling.struggleTicks > 0) {
            applyBedStruggle(m, struggling, weight, ageInTicks);
            return;
        }
        // Fork feeding: using a food item in the main hand while holding the golden fork.
        if (p.isUsingItem() && p.getUsedItemHand() == InteractionHand.MAIN_HAND && GoldenForkItem.holdsFork(p)
            && p.getUseItem().getFoodProperties(p) != null) {
            // Eating with the fork: the off hand feeds in circles.
            boolean leftOff = p.getMainArm() == HumanoidArm.RIGHT;
            // The feeding arm is the one opposite the main arm.
            ModelPart arm = leftOff ? m.leftArm : m.rightArm;
            float side = leftOff ? 1f : -1f;
            arm.xRot = -1f + Mth.sin(ageInTicks * 0.9f) * 0.2f;
            arm.yRot = side * (0.35f + Mth.cos(ageInTicks * 0.9f) * 0.2f);
        }
        State emoting = STATES.get(p.getId());
        if (emoting != null && emoting.noticeTicks > 0) {
            applyNotice(m, p, NOTICE_TICKS - emoting.noticeTicks + frac);
            return;
        }
        if (emoting != null && emoting.flailTicks > 0) {
            applyFlail(m, ageInTicks);
            return;
        }
        // Same climb condition as stepLadder: heavy, on a climbable block in the air and moving
        // up.
        if (weight >= ClientMotion.LADDER_WEIGHT && p.onClimbable() && !p.onGround() && p.getY() > p.yo) {
            applyClimb(m, ageInTicks, weight);
            return;
        }
        float floatPose = floatAmount(p.getId(), frac);
        if (floatPose > 0f) {
            applyFloat(m, ageInTicks, floatPose);
            return;
        }
        // Idle, brace and possessed poses give way to a preview emote.
        if (emoting != null && emoting.idle >= 0 && previewEmote < 0) {
            applyIdle(m, p, emoting, emoting.idleAge + frac);
            return;
        }
        if (emoting != null && emoting.bracing && previewEmote < 0 && p.isCrouching()) {
            applyBrace(m, ageInTicks);
            return;
        }
        if (emoting != null && emoting.possessed && previewEmote < 0) {
            applyPossessed(m, ageInTicks);
            return;
        }
        // The preview pose is drawn with the shared previewEmoteAge for whichever player reaches
        // this point.
        if (previewEmote >= 0) {
            applyEmote(m, p, previewEmote, previewEmoteAge);
            return;
        }
        if (emoting != null && emoting.emote >= 0) {
            applyEmote(m, p, emoting.emote, emoting.emoteAge + frac);
            return;
        }
        if (onRunningTreadmill(p)) {
            applyTreadmill(m, weight, ageInTicks);
            return;
        }
        // From here on everything depends on weight; at 0 or below the vanilla pose stays.
        if (weight <= 0) return;
        // A negative value means the player is not getting up from sitting.
        float standing = SitSquish.standing(p.getId(), frac);
        if (standing >= 0f && !p.isPassenger()) {
            applyStandUp(m, standing, SitSquish.rocks(p.getId()));
            m.hat.copyFrom(m.head);
            return;
        }
        if (ClientWedge.isWedged(p.getId())) {
            applyWedged(m, ageInTicks, weight);
            return;
        }
        if (isSqueezeVisual(p, weight)) {
            applySqueeze(m, ageInTicks, limbSwingAmount);
            return;
        }
        if (isStuckVisual(p, weight)) {
            applyStuck(m, ageInTicks);
            return;
        }
        // Riding, gliding, swimming and sleeping keep the vanilla pose from here on.
        if (p.isPassenger() || p.isFallFlying() || p.isSwimming() || p.isSleeping() || p.isVisuallySwimming()) return;

        // Everyday movement: adjustments layered on the vanilla walk, collected
        // into a single forward lean applied at the end.
        float e = Math.min(1f, weight / 20f);
        float partial = frac;
        // An active fall or landing pose takes over the limbs.
        if (applyFallPose(m, fallPose(p.getId(), partial))) {
            m.hat.copyFrom(m.head);
            return;
        }
        boolean sprinting = p.isSprinting();
        boolean crouching = p.isCrouching();
        // Airborne excludes water and creative flight.
        boolean airborne = !p.onGround() && !p.isInWater() && !p.getAbilities().flying;
        float amt = Mth.clamp(limbSwingAmount, 0f, 1f);
        // The same phase factor vanilla uses for its walk swing, so added sways stay in step with
        // the legs.
        float phase = limbSwing * 0.6662f;
        // Sums every forward or backward body pitch below so it is applied once at the end;
        // positive values lean forward.
        float lean = 0f;
        if (crouching) {
            // The crouch bend is 0.5 at weight 0 and 0.25 at weight 20, and the legs' z offset
            // scales down from 4 with it.
            float bend = 0.5f * (1f - 0.5f * e);
            float ratio = bend / 0.5f;
            m.body.xRot = bend;
            m.rightLeg.z = m.leftLeg.z = 4f * ratio;
            m.rightLeg.zRot += 0.18f * e;
            m.leftLeg.zRot -= 0.18f * e;
            m.rightArm.xRot = Mth.lerp(e, m.rightArm.xRot, -0.35f);
            m.leftArm.xRot = Mth.lerp(e, m.leftArm.xRot, -0.35f);
            m.rightArm.zRot -= 0.08f * e;
            m.leftArm.zRot += 0.08f * e;
            m.head.xRot -= 0.12f * e;
        } else if (airborne && !p.isInWater()) {
            // rising is 0.5 at zero vertical speed, 1 at 0.125 up and 0 at 0.125 down.
            float rising = Mth.clamp((float) p.getDeltaMovement().y * 4f + 0.5f, 0f, 1f);
            m.rightArm.zRot += (0.35f + 0.25f * rising) * e;
            m.leftArm.zRot -= (0.35f + 0.25f * rising) * e;
            m.rightArm.xRot = Mth.lerp(0.6f * e, m.rightArm.xRot, -0.5f);
            m.leftArm.xRot = Mth.lerp(0.6f * e, m.leftArm.xRot, -0.5f);
            m.rightLeg.xRot = Mth.lerp(e, m.rightLeg.xRot, -0.25f);
            m.leftLeg.xRot = Mth.lerp(e, m.leftLeg.xRot, 0.2f);
            m.rightLeg.zRot += 0.08f * e;
            m.leftLeg.zRot -= 0.08f * e;
            m.head.xRot -= 0.18f * e;
        } else if (amt > 0.02f) {
            // Walking: shorter strides, a waddle, and a forward lean.
            float sprint = sprinting ? 1f : 0f;
            float roll = Mth.sin(phase) * amt;
            // Strides shorten by up to 35 percent.
            m.rightLeg.xRot *= 1f - 0.35f * e;
            m.leftLeg.xRot *= 1f - 0.35f * e;
            m.rightLeg.zRot += 0.07f * e * amt;
            m.leftLeg.zRot -= 0.07f * e * amt;
            m.body.zRot += roll * 0.09f * e * (1f + 0.5f * sprint);
            m.body.yRot += Mth.sin(phase) * 0.06f * e * sprint * amt;
            m.head.zRot += roll * 0.05f * e;
            m.head.xRot += Math.abs(Mth.sin(phase)) * 0.06f * e * amt + 0.12f * e * sprint * amt;
            // At weight 20 the arm swing shortens by 30 percent, except while sprinting.
            m.rightArm.xRot *= 1f - 0.3f * e * (1f - sprint);
            m.leftArm.xRot *= 1f - 0.3f * e * (1f - sprint);
            m.rightArm.zRot += 0.08f * e * amt;
            m.leftArm.zRot -= 0.08f * e * amt;
            // Walking lean at weight 20 and full swing: 0.06, or 0.18 when sprinting.
            lean += (0.06f + 0.12f * sprint) * e * amt;
        }
        // The breath pose fades as walking speeds up, down to 40 percent at full swing.
        float b = breath(p.getId()) * (1f - 0.6f * amt);
        if (b > 0f && !crouching) {
            // Catching breath: hands on hips for heavy bodies, on the knees otherwise.
            float heave = Mth.sin(ageInTicks * 0.55f);
            // Lean is 0.38 at weight 0 and 0.247 at weight 20, plus a heaving breath.
            lean += (0.38f * (1f - 0.35f * e) + heave * 0.04f) * b;
            // From weight 15 the hands go to the hips with a positive pitch instead of forward
            // toward the knees.
            boolean hips = weight >= 15;
            float armX = hips ? 0.3f : -0.6f;
            float armOut = hips ? 0.55f : -0.05f;
            m.rightArm.xRot = Mth.lerp(b, m.rightArm.xRot, armX);
            m.leftArm.xRot = Mth.lerp(b, m.leftArm.xRot, armX);
            m.rightArm.zRot = Mth.lerp(b, m.rightArm.zRot, armOut);
            m.leftArm.zRot = Mth.lerp(b, m.leftArm.zRot, -armOut);
            m.rightArm.y += heave * 0.5f * b;
            m.leftArm.y += heave * 0.5f * b;
            m.head.xRot = Mth.lerp(b, m.head.xRot, 0.2f + heave * 0.06f);
            m.head.y += heave * 0.3f * b;
        }
        State st = STATES.get(p.getId());
        if (st != null && st.burpTicks > 0) {
            // Burp: head tips back as it builds, then jolts forward with a hand at the mouth.
            float t = BURP_TICKS - st.burpTicks + frac;
            // env rises over 4 ticks and fades over the last 6 of the 26.
            float env = Math.min(1f, Math.min(t / 4f, (26f - t) / 6f));
            // build eases over the first 10 ticks; jolt starts at tick 10, peaks at about 0.85
            // half a tick later, then decays with a 3-tick time constant.
            float build = Mth.clamp(t / BURP_RELEASE_AT, 0f, 1f);
            build = build * build * (3f - 2f * build);
            float after = t - BURP_RELEASE_AT;
            float jolt = after < 0f ? 0f : (float) Math.exp(-after / 3f) * Math.min(1f, after * 2f);
            float head = -0.35f * build * (1f - jolt) + 0.45f * jolt;
            // The head moves toward its target while halving its own pitch, weighted by env.
            m.head.xRot += (head - m.head.xRot * 0.5f) * env;
            m.head.z -= 1.2f * jolt * env;
            lean += (-0.08f * build + 0.14f * jolt) * env;
            // The right hand goes to the mouth and follows the head, as in the yawn emote.
            m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, m.head.xRot - 1.95f);
            m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, m.head.yRot - 0.45f);
            m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0f);
            m.leftArm.zRot += 0.15f * build * env;
            m.rightArm.y -= 0.6f * build * (1f - jolt) * env;
            m.leftArm.y -= 0.6f * build * (1f - jolt) * env;
        }
        if (st != null && st.rumbleTicks > 0) {
            // Stomach rumble: a hand to the belly and a look down.
            float env = Mth.sin((20 - st.rumbleTicks + partial) / 20f * Mth.PI);
            float onBelly = handsOnBelly(p, 0.3f);
            m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -onBelly);
            m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, 0.3f);
            m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, 0f);
            m.head.xRot += 0.3f * env;
            lean += 0.05f * env;
        }
        if (st != null && st.stretchTicks > 0) {
            // Back stretch: hands behind, leaning back.
            float u = (STRETCH_TICKS - st.stretchTicks + partial) / STRETCH_TICKS;
            float env = Mth.sin(Math.min(1f, u) * Mth.PI);
            m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, 0.75f);
            m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, 0.75f);
            m.rightArm.zRot = Mth.lerp(env, m.rightArm.zRot, 0.25f);
            m.leftArm.zRot = Mth.lerp(env, m.leftArm.zRot, -0.25f);
            m.rightArm.yRot = Mth.lerp(env, m.rightArm.yRot, 0.5f);
            m.leftArm.yRot = Mth.lerp(env, m.leftArm.yRot, -0.5f);
            lean -= 0.3f * env;
            m.head.xRot -= 0.45f * env;
        } else if (ClientBody.get(p.getId()).sore() && amt > 0.1f) {
            lean -= 0.06f;
        }
        if (ClientBody.get(p.getId()).exhausted() && p.onGround() && !p.isPassenger()) {
            // Exhausted: hunched over, most when standing still.
            float still = 1f - Math.min(1f, amt * 2f);
            float heave = 0.05f * Mth.sin(ageInTicks * 0.9f);
            lean += (0.45f + heave) * still + 0.12f * (1f - still);
            m.rightArm.xRot = Mth.lerp(still, m.rightArm.xRot, -0.55f);
            m.leftArm.xRot = Mth.lerp(still, m.leftArm.xRot, -0.55f);
            m.rightArm.zRot = Mth.lerp(still, m.rightArm.zRot, 0.2f);
            m.leftArm.zRot = Mth.lerp(still, m.leftArm.zRot, -0.2f);
            m.head.xRot -= 0.35f * still;
        }
        ClientWeightCache.Growth growth = ClientWeightCache.growth(p.getId());
        if (growth != null) {
            // Looking down at the growing body, arms pushed out.
            float env = Mth.sin(Math.min(1f, growth.progress()) * Mth.PI);
            m.head.xRot = Mth.lerp(env, m.head.xRot, 0.65f);
            m.rightArm.xRot = Mth.lerp(env, m.rightArm.xRot, -0.35f);
            m.leftArm.xRot = Mth.lerp(env, m.leftArm.xRot, -0.35f);
            m.rightArm.zRot += 0.45f * env;
            m.leftArm.zRot -= 0.45f * env;
            lean -= 0.08f * env;
        }
        // Charge interpolated between the last two ticks; at full it leans the body back 0.28.
        float charge = st == null ? 0f : Mth.lerp(partial, st.chargePrev, st.charge);
        if (charge > 0.01f) {
            // Belly-first push against another heavy body.
            lean -= 0.28f * charge;
            m.head.xRot -= 0.2f * charge;
            m.rightArm.xRot = Mth.lerp(charge, m.rightArm.xRot, 0.8f);
            m.leftArm.xRot = Mth.lerp(charge, m.leftArm.xRot, 0.8f);
            m.rightArm.zRot += 0.3f * charge;
            m.leftArm.zRot -= 0.3f * charge;
        }
        if (st != null && st.bumpTicks > 0) {
            // Belly bump: thrust forward, then recoil.
            float t = (BUMP_TICKS - st.bumpTicks + partial) / BUMP_TICKS;
            // Thrust peaks at 30 percent of the bump and is gone by 55 percent; recoil is a half
            // sine from 30 to 100 percent.
            float thrust = t < 0.3f ? t / 0.3f : Math.max(0f, 1f - (t - 0.3f) / 0.25f);
            float recoil = t < 0.3f ? 0f : Mth.sin((t - 0.3f) / 0.7f * Mth.PI);
            lean += -0.32f * thrust + 0.12f * recoil;
            m.head.xRot += -0.25f * thrust + 0.15f * recoil;
            m.rightArm.xRot = Mth.lerp(thrust, m.rightArm.xRot, 0.7f);
            m.leftArm.xRot = Mth.lerp(thrust, m.leftArm.xRot, 0.7f);
            // The recoil blend runs after the thrust blend, so where both are nonzero the recoil
            // pulls from the thrust pose.
            m.rightArm.xRot = Mth.lerp(recoil, m.rightArm.xRot, -0.9f);
            m.leftArm.xRot = Mth.lerp(recoil, m.leftArm.xRot, -0.9f);
            m.rightArm.zRot += 0.35f * (thrust + recoil);
            m.leftArm.zRot -= 0.35f * (thrust + recoil);
        }
        if (weight >= POSTURE_WEIGHT && !crouching && !airborne) {
            // Heavy posture: leaning back against the belly, arms and legs held wider.
            float pe = Math.min(1.6f, (weight - POSTURE_WEIGHT + 1) / 13f);
            // Unless sprinting, the heavy posture leans back 0.105 per unit of pe, 0.168 at the
            // cap.
            if (!sprinting) lean -= POSTURE_LEAN * pe;
            m.rightArm.zRot += 0.1f * pe + 0.04f * pe * amt;
            m.leftArm.zRot -= 0.1f * pe + 0.04f * pe * amt;
            m.rightLeg.zRot += 0.035f * pe;
            m.leftLeg.zRot -= 0.035f * pe;
        }
        if (lean != 0f) {
            // Lean the body about the hips, keeping the legs attached.
            m.body.xRot += lean;
            float total = m.body.xRot;
            m.rightLeg.z = m.leftLeg.z = 12f * Mth.sin(total);
            // The legs stay attached at the hip for the total pitch; crouching adds 0.2 pixels
            // down.
            m.rightLeg.y = m.leftLeg.y = 12f * Mth.cos(total) + (crouching ? 0.2f : 0f);
        }
        m.hat.copyFrom(m.head);
    }
}
