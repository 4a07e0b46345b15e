/*
 * Runs the client half of a set of gym minigames (jump rope, yoga, dance), a bike pedalling
 * readout, and the rope drawn in other players' hands. All state is static: `game` picks which
 * tick, HUD and input branch runs, `ticks` counts game ticks, and `anchor` is the spot an anchored
 * game keeps the player on. The flow is a start method, then `begin`, then per-tick work in
 * `onTick`, then `stopGame`. Results go to the server as `GymPacket`s through `send`. Other
 * players' activities arrive through `onActivity` and are aged each tick, and `onRenderPlayer`
 * reads them through `ropeAngle` to swing a rope.
 */
package com.miroto.mod.client;

import com.miroto.mod.gym.ActivityPacket;
import com.miroto.mod.gym.DancePadBlock;
import com.miroto.mod.gym.GymHooks;
import com.miroto.mod.gym.GymPacket;
import com.miroto.mod.gym.YogaMatBlock;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of the gym minigames: jump rope, yoga, dance and bike.
 *
 * The games draw simple HUD overlays and swallow directional input
 * while running so WASD can't move the player.
 */
public final class ClientGym {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private ClientGym() {}

    /**
     * Installs the rope and yoga starters and a dance hook on `GymHooks`, so code that only knows
     * `GymHooks` can reach the client games. The dance hook opens a song choice screen for the pad
     * rather than starting the dance at once.
     */
    public static void init() {
        GymHooks.startRope = ClientGym::startRope;
        GymHooks.startYoga = ClientGym::startYoga;
        GymHooks.openDance = pos -> Minecraft.getInstance().setScreen(new DanceSelectScreen(pos));
    }

    // ── shared helpers ────────────────────────────────────────────────

    private enum Game { NONE, ROPE, YOGA, DANCE }

    /**
     * Only one game runs at a time: every start method returns early unless this is NONE, and NONE
     * turns off all game ticking, HUD drawing and input swallowing.
     */
    private static Game game = Game.NONE;
    /**
     * Counts unpaused client ticks since the game began. Yoga resets it for each pose and at a
     * fall, and `activity` hands it out as the local rope's age.
     */
    private static int ticks;
    /** Where the player must stay. Null for jump rope, which leaves the camera alone. */
    private static net.minecraft.world.phys.Vec3 anchor;
    /**
     * The camera type to restore when an anchored game ends; null when there is nothing to
     * restore. It is set only when `begin` gets a non-null anchor.
     */
    private static net.minecraft.client.CameraType savedCamera;
    /** Camera type to restore once the player leaves a bench. */
    private static net.minecraft.client.CameraType benchCamera;

    /**
     * Marks the game as running. For anchored games it also remembers the camera and switches to
     * third person from behind. Each game resets its own counters; this method does not touch
     * them.
     */
    private static void begin(Game g, net.minecraft.world.phys.Vec3 at) {
        game = g;
        anchor = at;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (at != null) {
            savedCamera = mc.options.getCameraType();
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        }
    }

    /**
     * Restores the camera only if `begin` saved one (jump rope saves none), then clears game and
     * anchor so the next tick does no game work.
     */
    private static void stopGame() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (savedCamera != null) {
            mc.options.setCameraType(savedCamera);
            savedCamera = null;
        }
        game = Game.NONE;
        anchor = null;
    }

    /**
     * Every message to the server goes through here. `kind` picks the event, `a` and `b` are int
     * arguments whose meaning depends on kind, and `pos` is a packed block position or 0.
     */
    private static void send(int kind, int a, int b, long pos) {
        PacketDistributor.sendToServer(new GymPacket(kind, a, b, pos));
    }

    /**
     * Plays locally through the player entity, and does nothing while there is no player.
     */
    private static void sound(net.minecraft.sounds.SoundEvent s, float vol, float pitch) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player != null) mc.player.playSound(s, vol, pitch);
    }

    /** The local player's cached weight divided by 20; 0 without a player. */
    private static float weight() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Dividing by 20 maps a cached 20 to 1.0; a cached 12 gives 0.6, the threshold used below
        // for screen shake and the cobra fall. The result is not clamped, so values above 20 give
        // more than 1.
        return mc.player == null ? 0 : ClientWeightCache.get(mc.player.getId()) / 20f;
    }

    // ── 1. jump rope — timing circle ──────────────────────────────────

    private static float ropeAngle, ropeSpeed;
    /**
     * The current run of clean jumps, and the longest run this session, which ROPE_END reports.
     */
    private static int ropeCombo, ropeBest;
    /**
     * Only one jump counts per rope turn. `wasJump` holds last tick's key state so that only a
     * fresh press counts.
     */
    private static boolean jumpedThisTurn, wasJump;

    /**
     * Passing no anchor leaves the camera alone, and walking away does not end the game. Starting
     * speed is in degrees per tick: 360/24 = 15 at weight 0 and about 9.47 at weight 1. The server
     * gets it times 100 (15 → 1500) as an int, the same scale `ropeAngle` reads back for other
     * players.
     */
    static void startRope() {
        if (game != Game.NONE) return;
        begin(Game.ROPE, null);
        ticks = 0;
        ropeAngle = 0;
        ropeSpeed = 360f / (24 + 14 * weight()); // heavier players get a slower rope
        ropeBest = 0;
        ropeCombo = 0;
        jumpedThisTurn = false;
        // `activity` returns LOCAL_ROPE for the local player while skipping, so it must carry the
        // rope kind.
        LOCAL_ROPE.kind = ActivityPacket.ROPE;
        send(GymPacket.ROPE_START, 0, Math.round(ropeSpeed * 100), 0);
    }

    /**
     * Runs once per tick. An angle of 0 is the top of the turn and 180 the bottom, where a jump
     * counts. With weight 0 the window covers angles 140 to 220.
     */
    private static void tickRope(net.minecraft.client.Minecraft mc) {
        boolean jump = mc.options.keyJump.isDown();
        boolean press = jump && !wasJump;
        wasJump = jump;

        float prev = ropeAngle;
        ropeAngle += ropeSpeed;
        // `wrapDegrees` maps into -180..180, so `abs` gives the distance from the bottom on either
        // side.
        float d = Math.abs(net.minecraft.util.Mth.wrapDegrees(ropeAngle - 180f));
        float zone = 40f + 20f * weight(); // heavier players get a wider target

        // A fresh press inside the window counts once per turn. A press outside it, or a second
        // press in the same turn, trips at once.
        if (press) {
            if (d < zone && !jumpedThisTurn) {
                jumpedThisTurn = true;
                ropeCombo++;
                ropeBest = Math.max(ropeBest, ropeCombo);
                send(GymPacket.ROPE_SKIP, ropeCombo, Math.round(ropeSpeed * 100), 0);
                sound(net.minecraft.sounds.SoundEvents.WOOL_STEP, 0.6f, 1.2f);
                // heavier players shake the screen on each jump
                if (weight() > 0.6f) ScreenShake.shake(0.3f * weight());
            } else {
                tripRope();
                return;
            }
        }
        // passed the end of the hit window without jumping: tripped
        if (net.minecraft.util.Mth.wrapDegrees(prev - 180f) < zone
            && net.minecraft.util.Mth.wrapDegrees(ropeAngle - 180f) >= zone && !jumpedThisTurn
            && ticks > 20) {
            // The test uses the signed offset, so it fires on the tick the rope crosses angle
            // 180+zone. For example, with zone 40 and speed 15, going from 210 (offset 30) to 225
            // (offset 45) trips. The `ticks > 20` guard spares the first turn: at speed 15 the
            // rope passes 220 around tick 15.
            tripRope();
            return;
        }
        // Subtracting 360 keeps any overshoot instead of snapping back to 0. Speed grows 2% per
        // turn up to 360/(10+8w): 36 degrees per tick at weight 0, 20 at weight 1.
        if (ropeAngle >= 360f) {
            ropeAngle -= 360f;
            jumpedThisTurn = false;
            // rope speeds up each turn, capped lower for heavier players
            ropeSpeed = Math.min(360f / (10 + 8 * weight()), ropeSpeed * 1.02f);
            sound(net.minecraft.sounds.SoundEvents.FISHING_BOBBER_RETRIEVE, 0.4f, 1.6f);
        }
    }

    /** Local rope angle for the third-person render; NaN while not skipping. */
    public static float localRopeAngle() {
        return game == Game.ROPE ? ropeAngle : Float.NaN;
    }

    /**
     * Ends the session as a failure with b = 1. A stop by sneaking or walking off in `onTick`
     * sends the same ROPE_END with b = 0.
     */
    private static void tripRope() {
        sound(net.minecraft.sounds.SoundEvents.TRIPWIRE_CLICK_ON, 1f, 0.8f);
        send(GymPacket.ROPE_END, ropeBest, 1, 0);
        net.minecraft.client.Minecraft.getInstance().player.displayClientMessage(
            net.minecraft.network.chat.Component.literal("Tangled! Best combo: " + ropeBest), true);
        stopGame();
    }

    /**
     * Draws the circle as 60 dots, one every 6 degrees, with the tick's angle convention: 0 is the
     * top and angles run clockwise on screen, because y subtracts the cosine.
     */
    private static void renderRope(net.minecraft.client.gui.GuiGraphics g) {
        int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2 + 40, r = 22;
        // rope circle
        for (int a = 0; a < 360; a += 6) {
            int x = cx + (int) (Math.sin(Math.toRadians(a)) * r);
            int y = cy - (int) (Math.cos(Math.toRadians(a)) * r);
            // Repeats the hit window formula from `tickRope`, so the green arc and the real window
            // must be changed together.
            boolean zone = Math.abs(net.minecraft.util.Mth.wrapDegrees(a - 180))
                < 40f + 20f * weight();
            g.fill(x - 1, y - 1, x + 1, y + 1, zone ? 0xFF7CFC6A : 0xFF888888);
        }
        // marker at the rope's current angle
        int mx = cx + (int) (Math.sin(Math.toRadians(ropeAngle)) * r);
        int my = cy - (int) (Math.cos(Math.toRadians(ropeAngle)) * r);
        g.fill(mx - 3, my - 3, mx + 3, my + 3, 0xFFFFFFFF);
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        g.drawCenteredString(font, "JUMP when it reaches the green!", cx, cy - r - 22, 0xFFFFFF);
        g.drawCenteredString(font, "Combo " + ropeCombo, cx, cy - 4, 0xFFFFAA);
        g.drawCenteredString(font, "(sneak to stop)", cx, cy + r + 8, 0x888888);
    }

    // ── 2. yoga — hold without toppling ───────────────────────────────

    public static final String[] POSES = {
        "Tree", "Downward Dog", "Warrior", "Cobra", "Child's Pose"
    };
    /**
     * At 20 ticks a second a pose lasts 5 seconds.
     */
    private static final int POSE_TICKS = 100;
    /**
     * `pose` indexes POSES; `posesHeld` counts the poses finished without a fall.
     */
    private static int pose, posesHeld;
    /** -1..1; past ±1 you topple. */
    private static float balance, drift;
    /**
     * `fellThisPose` switches `tickYoga` into a 30-tick pause before the next pose. `anyFall`
     * becomes the flag sent at the end: 1 only if no pose was lost.
     */
    private static boolean fellThisPose, anyFall;
    private static net.minecraft.core.BlockPos yogaPos;

    /**
     * Ignores the request unless the client still sees a yoga mat at `pos`. The anchor is the
     * mat's centre as `YogaMatBlock` computes it, and the player must stay within 0.9 blocks of it
     * horizontally.
     */
    static void startYoga(net.minecraft.core.BlockPos pos) {
        if (game != Game.NONE) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.level.block.state.BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof YogaMatBlock)) return;
        begin(Game.YOGA, YogaMatBlock.centre(state, pos));
        yogaPos = pos;
        posesHeld = 0;
        pose = 0;
        anyFall = false;
        beginPose();
    }

    /**
     * Resets the per-pose state and tells the server which pose began; b = 0 means no fall.
     */
    private static void beginPose() {
        ticks = 0;
        balance = 0;
        drift = 0;
        fellThisPose = false;
        send(GymPacket.YOGA_POSE, pose, 0, 0);
        net.minecraft.client.Minecraft.getInstance().player.displayClientMessage(
            net.minecraft.network.chat.Component.literal("Pose " + (pose + 1) + "/" + POSES.length + ": " + POSES[pose]), true);
    }

    /**
     * After a fall, waits 30 ticks (ticks was reset at the fall), then moves on without counting
     * the pose.
     */
    private static void tickYoga(net.minecraft.client.Minecraft mc) {
        if (fellThisPose) {
            if (ticks >= 30) nextPose();
            return;
        }
        // sway: random noise plus a pull away from centre (unstable), corrected with A/D
        float strength = 0.004f + 0.012f * weight();
        // `drift` acts as a velocity and `balance` as a position. Each tick drift gets noise
        // within ±strength plus balance×0.8×strength, which pushes further the way the player
        // already leans, then loses 8%. Strength is 0.004 at weight 0 and 0.016 at weight 1.
        drift += (mc.player.getRandom().nextFloat() - 0.5f) * strength * 2f + balance * strength * 0.8f;
        drift *= 0.92f;
        // The strafe keys are read straight from their mappings, so this still works while
        // `onInput` zeroes the movement they would cause. Each adds ±0.012 drift per tick.
        if (mc.options.keyLeft.isDown()) drift -= 0.012f;
        if (mc.options.keyRight.isDown()) drift += 0.012f;
        balance += drift;

        // cobra: heavy players can't quite make it and roll back
        boolean cobraFail = pose == 3 && weight() >= 0.6f && ticks == 40;
        // Pose 3 is Cobra in POSES. A player with weight at least 0.6 falls on exactly tick 40,
        // whatever the balance.
        if (Math.abs(balance) > 1f || cobraFail) {
            fellThisPose = true;
            anyFall = true;
            ticks = 0;
            send(GymPacket.YOGA_POSE, pose, 1, 0); // marks a fall
            sound(net.minecraft.sounds.SoundEvents.WOOL_FALL, 1f, 0.7f);
            mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                cobraFail ? "Your belly won't let you. You roll back." : "You topple out of the pose!"), true);
            return;
        }
        // A pose counts only after POSE_TICKS ticks without a fall.
        if (ticks >= POSE_TICKS) {
            posesHeld++;
            sound(net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 1.2f);
            nextPose();
        }
    }

    /**
     * After the last pose, sends YOGA_END with the number of poses held and 1 if no pose was lost
     * (else 0), then ends the game.
     */
    private static void nextPose() {
        pose++;
        if (pose >= POSES.length) {
            send(GymPacket.YOGA_END, posesHeld, anyFall ? 0 : 1, 0);
            net.minecraft.client.Minecraft.getInstance().player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("Namaste. Poses held: " + posesHeld + "/" + POSES.length), true);
            stopGame();
        } else {
            beginPose();
        }
    }

    /**
     * The bar maps balance -1..1 onto 120 pixels. The green sweet spot is ±18 pixels, which is
     * balance within ±0.3 (18/60).
     */
    private static void renderYoga(net.minecraft.client.gui.GuiGraphics g) {
        int cx = g.guiWidth() / 2, y = g.guiHeight() / 2 + 40, w = 120;
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        g.drawCenteredString(font, POSES[pose] + (fellThisPose ? "  (fell!)" : ""), cx, y - 22,
            fellThisPose ? 0xFF8080 : 0xFFFFFF);
        // balance bar
        g.fill(cx - w / 2 - 1, y - 1, cx + w / 2 + 1, y + 9, 0xFF000000);
        g.fill(cx - w / 2, y, cx + w / 2, y + 8, 0xFF5A3A3A);
        // sweet spot
        g.fill(cx - 18, y, cx + 18, y + 8, 0xFF3A6A3A);
        // Clamped so the marker stays on the bar in the tick between passing ±1 and the fall being
        // handled.
        int mx = cx + Math.round(net.minecraft.util.Mth.clamp(balance, -1, 1) * (w / 2f));
        g.fill(mx - 2, y - 3, mx + 2, y + 11, 0xFFFFFFFF);
        // Counts down in whole seconds, rounded down and shown plus one: at tick 21, 79/20 = 3,
        // shown as 4s.
        int left = Math.max(0, POSE_TICKS - ticks) / 20;
        g.drawCenteredString(font, fellThisPose ? "" : "Hold for " + (left + 1) + "s  -  left/right to balance",
            cx, y + 14, 0xAAAAAA);
    }

    // ── 3. dance — rhythm ─────────────────────────────────────────────

    private record Note(float beat, int dir) {}

    /**
     * The chart for the current song, in beat order. Hit notes are removed from it; missed notes
     * stay, and `nextNote` skips past them.
     */
    private static final java.util.List<Note> notes = new java.util.ArrayList<>();
    /**
     * The beat clock runs on `System.nanoTime`, not on ticks, so it keeps advancing even when
     * `onTick` returns early while the game is paused.
     */
    private static long startNanos;
    /**
     * The beat of the last note, or the chart length when the chart is empty; the song ends two
     * beats after it.
     */
    private static float endBeat;
    /**
     * `nextNote` is the first note not yet expired. `lastBeat` is the last whole beat whose sounds
     * played; it starts at -1 so beat 0 plays.
     */
    private static int nextNote, lastBeat;
    /**
     * Health runs 0 to 100 and starts at 100. Hits add 2 up to the cap, misses take 6 to 10, and 0
     * or less fails the song.
     */
    private static int score, combo, bestCombo, health, perfects, misses, hits;
    private static String judge = "";
    /**
     * The number of ticks the last judgement text stays on screen.
     */
    private static int judgeTicks;
    /**
     * Last tick's key state per lane, in lane order left, down, up, right, so only fresh presses
     * count.
     */
    private static final boolean[] wasDir = new boolean[4];
    /**
     * Set to 1 on a press and lowered 0.15 per tick. The HUD only checks for a value above 0, so a
     * lane stays lit for about seven ticks.
     */
    private static final float[] lanePulse = new float[4];
    private static net.minecraft.core.BlockPos padPos;
    private static com.miroto.mod.gym.DanceSongs.Song song;
    /**
     * -1 when a random song was chosen.
     */
    private static int songIndex;

    /**
     * An index at or past DanceSongs.COUNT picks a random song seeded from the clock and reports
     * index -1. Each beat gets a note with chance (density+1)/4, so density 3 or more always
     * places one. At density 3 or more there is also a half-beat note with chance 1/3. Lanes are
     * uniform.
     */
    static void startDance(net.minecraft.core.BlockPos pos, int index) {
        if (game != Game.NONE) return;
        song = index < com.miroto.mod.gym.DanceSongs.COUNT
            ? com.miroto.mod.gym.DanceSongs.SONGS[index]
            : com.miroto.mod.gym.DanceSongs.random(System.nanoTime());
        songIndex = index < com.miroto.mod.gym.DanceSongs.COUNT ? index : -1;
        padPos = pos;
        notes.clear();
        // Deterministic arrow chart from the song's seed and density —
        // same moves every time you retry it.
        java.util.Random r = new java.util.Random(song.seed());
        // The chart covers two passes of the melody, because `tickDance` plays one melody entry
        // per beat; the first four beats have no notes.
        int beats = song.melody().length * 2;
        for (int b = 4; b < beats; b++) {
            if (r.nextInt(4) < song.density() + 1) notes.add(new Note(b, r.nextInt(4)));
            if (song.density() >= 3 && r.nextInt(3) == 0) notes.add(new Note(b + 0.5f, r.nextInt(4)));
        }
        // Taken from the last entry, which is the latest note because notes were added in beat
        // order.
        endBeat = notes.isEmpty() ? beats : notes.get(notes.size() - 1).beat();
        nextNote = 0; lastBeat = -1;
        hits = 0; misses = 0; perfects = 0; bestCombo = 0; combo = 0; score = 0; health = 100;
        judge = "";
        // The clock starts here, so the first dance tick falls at about beat 0 and plays it.
        startNanos = System.nanoTime();
        // Anchor on the pad block's centre so the third-person camera
        // stays behind you on it.
        net.minecraft.world.level.block.state.BlockState padState =
            net.minecraft.client.Minecraft.getInstance().level.getBlockState(pos);
        // Falls back to the block's bottom centre when the block is not a dance pad.
        begin(Game.DANCE, padState.getBlock() instanceof DancePadBlock
            ? DancePadBlock.centre(padState, pos)
            : net.minecraft.world.phys.Vec3.atBottomCenterOf(pos));
    }

    /**
     * Elapsed seconds times bpm/60: at 120 bpm, 1.5 s gives beat 3.0.
     */
    private static float beatNow() {
        return (System.nanoTime() - startNanos) / 1_000_000_000f * song.bpm() / 60f;
    }

    /**
     * Sounds fire once per whole-beat change: melody every beat, bass every second beat with its
     * own index b/2, and a kick every fourth beat. Negative entries are rests. A beat that passes
     * entirely between two ticks plays nothing.
     */
    private static void tickDance(net.minecraft.client.Minecraft mc) {
        float beat = beatNow();
        int b = (int) beat;
        if (b != lastBeat && b >= 0) {
            lastBeat = b;
            int m = song.melody()[b % song.melody().length];
            if (m >= 0) sound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value(), 0.7f, pitch(m));
            if (b % 2 == 0) {
                int bass = song.bass()[(b / 2) % song.bass().length];
                if (bass >= 0) sound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(), 0.8f, pitch(Math.max(0, bass)));
            }
            if (b % 4 == 0) sound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 0.6f, 1f);
        }
        // expire missed notes
        while (nextNote < notes.size() && notes.get(nextNote).beat() < beat - 0.35f) {
            // A note expires 0.35 beats after its time. At 120 bpm that is 175 ms, just past the
            // 160 ms GOOD window.
            nextNote++;
            miss();
        }
        // key presses
        boolean[] dirs = {mc.options.keyLeft.isDown(), mc.options.keyDown.isDown(),
            mc.options.keyUp.isDown(), mc.options.keyRight.isDown()};
        for (int d = 0; d < 4; d++) {
            // `press` runs only on the tick a key goes down; holding a key does nothing more.
            if (dirs[d] && !wasDir[d]) press(d, beat);
            wasDir[d] = dirs[d];
            lanePulse[d] = Math.max(0, lanePulse[d] - 0.15f);
        }
        if (judgeTicks > 0) judgeTicks--;
        // Health is checked before the end of the song, so running out on the last notes still
        // counts as a fail. The two extra beats let the last note expire first.
        if (health <= 0) { endDance(true); return; }
        if (beat > endBeat + 2) endDance(false);
    }

    /** Note-block pitch for a semitone index; 12 plays at pitch 1.0. */
    private static float pitch(int note) { return (float) Math.pow(2, (note - 12) / 12.0); }

    /**
     * Sends every press to the server, even one that hits nothing. It scans notes from `nextNote`
     * that are less than half a beat ahead and takes the first one in this lane within 160 ms.
     * Windows are in seconds, so they do not scale with tempo.
     */
    private static void press(int dir, float beat) {
        lanePulse[dir] = 1f;
        send(GymPacket.DANCE_STEP, dir, 0, 0);
        // find the first note in the lane close enough to count
        for (int i = nextNote; i < notes.size() && notes.get(i).beat() < beat + 0.5f; i++) {
            Note n = notes.get(i);
            if (n.dir() != dir) continue;
            // Example at 120 bpm: a press 0.15 beats off is 75 ms, which judges GREAT.
            float off = Math.abs(n.beat() - beat) * 60f / song.bpm(); // beats → seconds
            String j = off < 0.050f ? "PERFECT" : off < 0.100f ? "GREAT" : off < 0.160f ? "GOOD" : null;
            if (j == null) continue;
            notes.remove(i);
            combo++;
            bestCombo = Math.max(bestCombo, combo);
            hits++;
            if (j.equals("PERFECT")) perfects++;
            // The multiplier grows by one every 25 combo. Combo is incremented first, so at combo
            // 24 a PERFECT scores 1000 and at combo 25 it scores 2000.
            score += (j.equals("PERFECT") ? 1000 : j.equals("GREAT") ? 700 : 400) * (1 + combo / 25);
            health = Math.min(100, health + 2);
            judge = j;
            judgeTicks = 12;
            // Fires on every 25th hit in a row, harder for heavier players.
            if (combo % 25 == 0) ScreenShake.shake(0.4f + weight());
            return;
        }
        // pressing with nothing nearby is harmless (no miss for free presses)
    }

    /**
     * Costs 6 health at weight 0 and 10 at weight 1, so the lightest player fails after 17
     * straight misses.
     */
    private static void miss() {
        combo = 0;
        misses++;
        // heavier players lose more health on a miss
        health -= 6 + Math.round(4 * weight());
        judge = "MISS";
        judgeTicks = 12;
    }

    /**
     * Accuracy counts PERFECT as 1 and other hits as 0.7 over all judged notes. For example, 8
     * perfects, 2 other hits and 0 misses give (8+1.4)/10 = 0.94, grade 1. Grade 0 is best, 4 the
     * worst pass, 5 a failed run.
     */
    private static void endDance(boolean failed) {
        int total = hits + misses;
        float acc = total == 0 ? 0 : (perfects + 0.7f * (hits - perfects)) / total;
        int grade = failed ? 5
            : acc >= 0.95f ? 0 : acc >= 0.85f ? 1 : acc >= 0.70f ? 2 : acc >= 0.55f ? 3 : 4;
        boolean full = !failed && misses == 0;
        // score in the low 24 bits, then grade, full-combo flag and failed flag
        int packed = (score & 0x00FFFFFF) | (grade << 24) | ((full ? 1 : 0) << 28) | ((failed ? 1 : 0) << 29);
        // The grade takes bits 24 to 26 (5 fits in three bits). Scores above 16,777,215 wrap in
        // the 24-bit mask. The pad goes along as a packed position.
        send(GymPacket.DANCE_END, songIndex, packed, padPos.asLong());
        sound(failed ? net.minecraft.sounds.SoundEvents.VILLAGER_NO : net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, 1f, 1f);
        stopGame();
    }

    /**
     * Indexed by lane, in the same order as the keys in `tickDance`.
     */
    private static final String[] ARROWS = {"<", "v", "^", ">"};
    private static final int[] LANE_COLOR = {0xFFE05AA0, 0xFF5AB0E0, 0xFF7CDC6A, 0xFFF0B040};

    private static void renderDance(net.minecraft.client.gui.GuiGraphics g) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        int lane = 24, x0 = g.guiWidth() / 2 - lane * 2, top = 20, line = g.guiHeight() - 70;
        g.fill(x0 - 4, top, x0 + lane * 4 + 4, line + 16, 0x88000000);
        // lane targets
        float beat = beatNow();
        for (int d = 0; d < 4; d++) {
            int x = x0 + d * lane;
            int c = lanePulse[d] > 0 ? 0xFFFFFFFF : 0xFF666666;
            g.drawCenteredString(font, ARROWS[d], x + lane / 2, line, c);
            g.renderOutline(x + 3, line - 4, lane - 6, 16, c);
        }
        // notes scrolling down toward the line
        float pxPerBeat = 40;
        for (int i = nextNote; i < notes.size(); i++) {
            Note n = notes.get(i);
            // At 40 pixels per beat, a note two beats out sits 80 pixels above the line. Late
            // notes not yet expired draw below it. Notes are in beat order, so drawing stops at
            // the first one above the top.
            float y = line - (n.beat() - beat) * pxPerBeat;
            if (y < top) break;
            int x = x0 + n.dir() * lane;
            g.fill(x + 5, (int) y - 2, x + lane - 5, (int) y + 10, LANE_COLOR[n.dir()]);
            g.drawCenteredString(font, ARROWS[n.dir()], x + lane / 2, (int) y, 0xFF000000);
        }
        // health bar + score + judgement
        int hx = x0 + lane * 4 + 10;
        g.fill(hx, top, hx + 6, line + 12, 0xFF373737);
        // The bar's filled height is proportional to health, and it turns red at 30 or below.
        int h = Math.round((line + 12 - top) * health / 100f);
        g.fill(hx + 1, line + 12 - h, hx + 5, line + 12, health > 30 ? 0xFF7CDC6A : 0xFFE05A5A);
        g.drawString(font, song.name() + " (" + song.difficulty() + ")", x0 - 4, top - 11, 0xFFFFFF);
        g.drawString(font, "Score " + score, x0 - 4, line + 20, 0xFFFFAA);
        g.drawString(font, "Combo " + combo, x0 + lane * 4 - 40, line + 20, 0xFFFFAA);
        g.drawCenteredString(font, "(sneak to step off)", g.guiWidth() / 2, line + 32, 0x888888);
        if (judgeTicks > 0) {
            int jc = judge.equals("MISS") ? 0xFF6060 : judge.equals("PERFECT") ? 0x80FFFF : 0xFFFFFF;
            g.drawCenteredString(font, judge, g.guiWidth() / 2, line - 30, jc);
        }
    }

    // ── 4. bike — alternate pedals to build speed ─────────────────────

    private static int lastSide, pedalTicks;
    /**
     * Last tick's strafe key states. A stroke is a fresh press, and `lastSide` (-1 left, 1 right)
     * records the side of the last one.
     */
    private static boolean wasL, wasR;
    private static float bikeSpeed;

    /**
     * A stroke counts only on the side opposite the last stroke, so tapping the same key does
     * nothing. If both keys go down fresh in one tick, left wins. Each stroke adds 0.15 speed,
     * capped at 1, and speed falls 0.02 per tick, so speed holds steady at one stroke every 7.5
     * ticks.
     */
    private static void tickBike(net.minecraft.client.Minecraft mc, com.miroto.mod.gym.BikeSeatEntity seat) {
        boolean l = mc.options.keyLeft.isDown(), r = mc.options.keyRight.isDown();
        int side = l && !wasL ? -1 : r && !wasR ? 1 : 0;
        wasL = l; wasR = r;
        if (side != 0 && side != lastSide) {
            lastSide = side;
            pedalTicks = 0;
            bikeSpeed = Math.min(1f, bikeSpeed + 0.15f);
            send(GymPacket.PEDAL, 0, 0, 0);
        }
        pedalTicks++;
        bikeSpeed = Math.max(0f, bikeSpeed - 0.02f);
    }

    private static void renderBike(net.minecraft.client.gui.GuiGraphics g, com.miroto.mod.gym.BikeSeatEntity seat) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        int x = g.guiWidth() / 2 - 50, y = g.guiHeight() - 80;
        g.fill(x, y, x + 100, y + 30, 0xCC102018);
        g.renderOutline(x, y, 100, 30, 0xFF4CB85A);
        // Full speed, 1.0, shows as 32 km/h.
        g.drawString(font, String.format("%4.1f km/h", bikeSpeed * 32f), x + 5, y + 4, 0xFF7CFC6A, false);
        g.drawString(font, "Resist " + seat.resistance() + "/5", x + 5, y + 16, 0xFF7CFC6A, false);
        g.drawCenteredString(font, "tap left/right to pedal", g.guiWidth() / 2, y - 11, 0x888888);
    }

    // ── shared events ─────────────────────────────────────────────────

    @net.neoforged.bus.api.SubscribeEvent
    public static void onTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
        // Activity ages move before the player and pause checks, so other players' activities age
        // even while the game is paused.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer p = mc.player;
        ACTIVITY.values().forEach(a -> a.age++);
        // Without a player, the game state is dropped without sending anything or restoring the
        // camera.
        if (p == null) { game = Game.NONE; anchor = null; savedCamera = null; return; }
        if (mc.isPaused()) return;

        // The bike is read whenever the player rides a bike seat, even while a game runs.
        if (p.getVehicle() instanceof com.miroto.mod.gym.BikeSeatEntity seat) tickBike(mc, seat);

        // sit on a bench: third person while seated, previous camera restored
        // on leaving; only while no game runs, so the games' anchor camera wins
        boolean benching = p.getVehicle() instanceof com.miroto.mod.block.BenchSeatEntity;
        if (benching && game == Game.NONE) {
            // Captured only on the first seated tick, so the camera the player had before sitting
            // is the one restored.
            if (benchCamera == null) benchCamera = mc.options.getCameraType();
            if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            }
        } else if (!benching && benchCamera != null) {
            mc.options.setCameraType(benchCamera);
            benchCamera = null;
        }

        if (game == Game.NONE) return;
        // Counted only when not paused and while a game runs.
        ticks++;
        // moving away from the anchor (knockback, or walking off) quits the game
        boolean offIt = anchor != null && ticks > 10
            && p.position().subtract(anchor).horizontalDistanceSqr() > 0.81;
        // Sneaking, any open screen, or being more than 0.9 blocks (√0.81) from the anchor ends
        // the game. The 10-tick grace lets the player settle first. Jump rope reports its best
        // combo with b = 0; other games send STOP.
        if (mc.options.keyShift.isDown() || mc.screen != null || offIt) {
            if (game == Game.ROPE) send(GymPacket.ROPE_END, ropeBest, 0, 0);
            else send(GymPacket.STOP, 0, 0, 0);
            stopGame();
            return;
        }
        // tasks anchored to a spot keep the camera in third person behind you
        if (anchor != null && mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        }

        switch (game) {
            case ROPE -> tickRope(mc);
            case YOGA -> tickYoga(mc);
            case DANCE -> tickDance(mc);
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onHand(net.neoforged.neoforge.client.event.RenderHandEvent e) {
        // the first-person hand is hidden while skipping
        if (game == Game.ROPE) e.setCanceled(true);
    }

    /** Swallow all directional/jump input while a game runs or while on a bike. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onInput(net.neoforged.neoforge.client.event.MovementInputUpdateEvent e) {
        // Zeroing the impulses and key flags stops walking and jumping. The tick handlers read the
        // raw key mappings, so the games still see the keys.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // bike also eats the directional keys (it reads them itself)
        boolean biking = mc.player != null && mc.player.getVehicle() instanceof com.miroto.mod.gym.BikeSeatEntity;
        if (game == Game.NONE && !biking) return;
        var in = e.getInput();
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.jumping = false;
        in.shiftKeyDown = biking && in.shiftKeyDown; // sneak only passes through on a bike
        in.up = in.down = in.left = in.right = false;
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onHud(net.neoforged.neoforge.client.event.RenderGuiEvent.Post e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Nothing draws while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        net.minecraft.client.gui.GuiGraphics g = e.getGuiGraphics();
        switch (game) {
            case ROPE -> renderRope(g);
            case YOGA -> renderYoga(g);
            case DANCE -> renderDance(g);
            case NONE -> {
                // bike HUD while seated on one
                if (mc.player.getVehicle() instanceof com.miroto.mod.gym.BikeSeatEntity seat) {
                    renderBike(g, seat);
                }
            }
        }
    }

    // ── other players' activities ─────────────────────────────────────

    /** Last known activity being performed by another player. */
    public static final class Activity {
        /**
         * `kind` is an ActivityPacket code and `value` its payload (rope speed ×100 for ROPE).
         * `age` counts ticks since the last packet and grows in `onTick`.
         */
        public int kind, value, age;
    }

    /**
     * Keyed by entity id. Entries leave only on a NONE packet; stale ones stay, but `activity`
     * hides them.
     */
    private static final java.util.Map<Integer, Activity> ACTIVITY = new java.util.HashMap<>();

    /**
     * A NONE packet removes the entry. Any other packet leaves age at 0, whether or not the kind
     * changed.
     */
    public static void onActivity(ActivityPacket p) {
        if (p.activity() == ActivityPacket.NONE) { ACTIVITY.remove(p.entityId()); return; }
        Activity a = ACTIVITY.computeIfAbsent(p.entityId(), k -> new Activity());
        if (a.kind != p.activity() || p.activity() != ActivityPacket.PEDAL) a.age = 0;
        a.kind = p.activity();
        a.value = p.value();
        if (p.activity() == ActivityPacket.PEDAL) a.age = 0;
    }

    /** The local player's rope activity, served while skipping. */
    private static final Activity LOCAL_ROPE = new Activity();

    /** Active activity for a player's entity, or null if they're idle. */
    public static Activity activity(int entityId) {
        // The local player's skipping comes from LOCAL_ROPE with age = ticks, and it never times
        // out. Other players are believed for a kind-specific number of ticks since their last
        // packet.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (game == Game.ROPE && mc.player != null && entityId == mc.player.getId()) {
            LOCAL_ROPE.age = ticks;
            return LOCAL_ROPE;
        }
        Activity a = ACTIVITY.get(entityId);
        if (a == null) return null;
        // For example, a ROPE entry older than 90 ticks returns null.
        int life = switch (a.kind) { // how long we believe it, sans fresh packet
            case ActivityPacket.ROPE -> 90;
            case ActivityPacket.TRIP, ActivityPacket.TOPPLE -> 30;
            case ActivityPacket.DANCE -> 30;
            case ActivityPacket.PEDAL -> 15;
            default -> 200;
        };
        return a.age > life ? null : a;
    }

    /** Rope angle to swing a player's hands through, or NaN if not skipping. */
    public static float ropeAngle(net.minecraft.world.entity.player.Player p, float partialTick) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The local player uses the live angle, pushed ahead by the partial tick.
        if (p == mc.player && game == Game.ROPE) return ropeAngle + ropeSpeed * partialTick;
        Activity a = activity(p.getId());
        if (a == null || a.kind != ActivityPacket.ROPE) return Float.NaN;
        // server packet value is the speed the sender reported: speed×100
        float speed = Math.max(5f, a.value / 100f);
        // Assumes the rope was at the bottom when the packet arrived. For value 1500 and 4.5 ticks
        // later, the angle is 180 + 15×4.5 = 247.5.
        return 180f + speed * (a.age + partialTick);
    }

    /**
     * `entitySolid` uses this texture, and the vertex colours give each box its tint.
     */
    private static final net.minecraft.resources.ResourceLocation WHITE =
        net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /** Visual: a red rope swinging between the player's hands, plus handles. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRenderPlayer(net.neoforged.neoforge.client.event.RenderLivingEvent.Post<?, ?> e) {
        // Draws after the normal player render for any player whose `ropeAngle` is not NaN.
        if (!(e.getEntity() instanceof net.minecraft.world.entity.player.Player p)) return;
        float angle = ropeAngle(p, e.getPartialTick());
        if (Float.isNaN(angle)) return;
        // Clamped at 1, unlike `weight()`.
        float w = Math.min(1f, ClientWeightCache.get(p.getId()) / 20f);
        float rad = (float) Math.toRadians(angle);
        com.mojang.blaze3d.vertex.PoseStack pose = e.getPoseStack();
        pose.pushPose();
        // Turns by the interpolated body yaw, so the model-local coordinates below follow the
        // body.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-net.minecraft.util.Mth
            .rotLerp(e.getPartialTick(), p.yBodyRotO, p.yBodyRot)));
        // Everything is drawn as solid boxes with the white texture, tinted per vertex.
        com.mojang.blaze3d.vertex.VertexConsumer vc = e.getMultiBufferSource().getBuffer(
            net.minecraft.client.renderer.RenderType.entitySolid(WHITE));
        int light = e.getPackedLight();
        // real fists from the posed arm model, so sneaking/swimming/etc move them
        float[] right = null, left = null;
        // Only a PlayerModel exposes the arm parts; other models use the fixed fallback.
        if (e.getRenderer().getModel() instanceof net.minecraft.client.model.PlayerModel<?> pm) {
            right = fist(pm.rightArm, -1);
            left = fist(pm.leftArm, 1);
        }
        if (right == null) { // fallback: arms held out in front
            right = new float[]{-0.45f, 0.78f, 0.12f};
            left = new float[]{0.45f, 0.78f, 0.12f};
        }
        // up/out reach of the rope's swing; heavier players swing it wider
        float up = 1.3f, out = 0.75f + 0.55f * w;
        // For each hand: a dark handle from 0.12 below the fist to 0.08 above it, plus a thin
        // wider grip plate at its bottom.
        for (float[] h : new float[][]{right, left}) {
            box(vc, pose.last().pose(), h[0], h[1] - 0.12f, h[2], 0.04f, 0.1f, 0.04f,
                30, 30, 34, light);
            box(vc, pose.last().pose(), h[0], h[1] - 0.13f, h[2], 0.05f, 0.012f, 0.05f,
                200, 200, 205, light); // grip
        }
        float handY = Math.min(right[1], left[1]) - 0.12f;
        int seg = 20;
        float[] prev = null;
        // Builds the rope from 20 straight segments between the two fists, both lowered by 0.12.
        for (int i = 0; i <= seg; i++) {
            float t = (float) i / seg;
            // This is 0 at the hands and 1 mid-rope, so the middle swings most. At angle 0 it
            // rises 1.3, at 180 it drops 1.3, and at 90 it is pushed out along +Z, which is behind
            // the player since the model faces -Z.
            float bow = net.minecraft.util.Mth.sin(t * (float) Math.PI);
            float x = net.minecraft.util.Mth.lerp(t, right[0], left[0]);
            float y = net.minecraft.util.Mth.lerp(t, right[1], left[1])
                - 0.12f + net.minecraft.util.Mth.cos(rad) * up * bow;
            float z = net.minecraft.util.Mth.lerp(t, right[2], left[2])
                + net.minecraft.util.Mth.sin(rad) * out * bow;
            // Keeps the low point of the swing at or above 0.02 in model-local height.
            if (y < 0.02f) y = 0.02f;
            float[] cur = {x, y, z};
            // Each pair of consecutive points becomes one cord piece.
            if (prev != null) cord(vc, pose.last().pose(), prev, cur, 0.028f, light);
            prev = cur;
        }
        pose.popPose();
    }

    /** Where an arm model's hand ends up after posing + the model's local
     *  transform, converted from model space (Y down) to the player's
     *  model-local space (Y up, facing -Z). */
    private static float[] fist(net.minecraft.client.model.geom.ModelPart arm, int side) {
        // Rebuilds the arm's transform from its pivot (pixels divided by 16) and its Z-Y-X
        // rotations. It then moves a point near the hand end through it, side×1/16 across and
        // 0.65625 down the arm, and converts the result with the Y and Z flips.
        org.joml.Matrix4f m = new org.joml.Matrix4f()
            .translate(arm.x / 16f, arm.y / 16f, arm.z / 16f)
            .rotateZYX(arm.zRot, arm.yRot, arm.xRot);
        org.joml.Vector3f v = m.transformPosition(
            new org.joml.Vector3f(side * 1f / 16f, 6.5625f / 10f, 0));
        return new float[]{v.x, 1.501f - v.y, -v.z};
    }

    /**
     * Draws one red axis-aligned box that spans both end points, padded by r on every axis.
     */
    private static void cord(com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
                             float[] a, float[] b, float r, int light) {
        // `box` takes a bottom, so the centre y minus the half-height is passed. Diagonal pieces
        // come out as wider boxes, not thin tubes.
        float mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2, mz = (a[2] + b[2]) / 2;
        float hx = Math.abs(b[0] - a[0]) / 2 + r;
        float hy = Math.abs(b[1] - a[1]) / 2 + r;
        float hz = Math.abs(b[2] - a[2]) / 2 + r;
        box(vc, m, mx, my - hy, mz, hx, hy, hz, 220, 55, 55, light);
    }

    /** Solid box of six quads in model-local space: centred x/z at
     *  {@code x,z}, bottom at {@code y0}, half-extents {@code hx,hy,hz}. */
    private static void box(com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
                            float x, float y0, float z, float hx, float hy, float hz,
                            int r, int g, int b, int light) {
        // Draws six faces, each with its outward normal, from the min and max corners.
        float x0 = x - hx, x1 = x + hx, y1 = y0 + 2 * hy, z0 = z - hz, z1 = z + hz;
        quad(vc, m, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1, r, g, b, light);
        quad(vc, m, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1, r, g, b, light);
        quad(vc, m, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0, r, g, b, light);
        quad(vc, m, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0, r, g, b, light);
        quad(vc, m, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, r, g, b, light);
        quad(vc, m, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, r, g, b, light);
    }

    /**
     * Emits four vertices in the given order, at full alpha with no overlay and one shared normal,
     * with UVs at the texture corners.
     */
    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz, int r, int g, int b, int light) {
        int ov = net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY;
        vc.addVertex(m, ax, ay, az).setColor(r, g, b, 255).setUv(0, 0)
            .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, bx, by, bz).setColor(r, g, b, 255).setUv(0, 1)
            .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, cx, cy, cz).setColor(r, g, b, 255).setUv(1, 1)
            .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
        vc.addVertex(m, dx, dy, dz).setColor(r, g, b, 255).setUv(1, 0)
            .setOverlay(ov).setLight(light).setNormal(nx, ny, nz);
    }
}
