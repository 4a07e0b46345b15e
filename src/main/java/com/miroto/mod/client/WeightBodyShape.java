package com.miroto.mod.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Procedural body hull built from a Weight (clamped to 0..40), muscle and bloat: torso blocks cut
 * at fixed rows, limbs, a belt, and for female bodies two breasts with the chest cut away around
 * them. Dimensions snap to half pixels.
 */
@OnlyIn(Dist.CLIENT)
public final class WeightBodyShape {
    public enum Net {
        BODY,
        ARM_RIGHT,
        ARM_LEFT,
        LEG_RIGHT,
        LEG_LEFT
    }

    /** Which part of the texture a block uses: the whole width, or its right or left half. */
    public enum Half {
        FULL,
        RIGHT,
        LEFT
    }

    /**
     * u0/u1 select the horizontal span of the net the block textures; the short constructor uses
     * the full width.
     */
    public record Block(float x0, float y0, float z0, float x1, float y1, float z1, Net net,
                        float rowA, float rowB, int rows, Half half, float u0, float u1) {
        public Block(float x0, float y0, float z0, float x1, float y1, float z1, Net net,
                     float rowA, float rowB, int rows, Half half) {
            this(x0, y0, z0, x1, y1, z1, net, rowA, rowB, rows, half, 0f, 1f);
        }
    }

    /** A breast block, tilted around its hinge point. */
    public record Breast(float hingeX, float hingeY, float hingeZ, float tilt, Block block) {}

    /**
     * armPivotX and legPivotX are the limb pivots' x offsets; armTilt splays the arms out far
     * enough to clear the torso.
     */
    public record Shape(
            List<Block> torso, List<Block> rightArm, List<Block> leftArm,
            List<Block> rightLeg, List<Block> leftLeg,
            List<Breast> breasts,
            float armPivotX, float armTilt, float legPivotX,
            List<Block> belt
    ) {
    }

    private WeightBodyShape() {
    }

    /**
     * Each shape is built once per key, and every caller is handed the same lists.
     */
    private static final Map<Integer, Shape> CACHE = new ConcurrentHashMap<>();

    public static Shape get(int weight, boolean female, boolean slim) {
        return get(weight, female, slim, 0, 0);
    }

    /** muscle and bloat are in quarter steps. */
    public static Shape get(int weight, boolean female, boolean slim, int muscle, int bloat) {
        // Weight sits above bit 8, muscle in bits 5..7 and bloat in bits 2..4, then female and
        // slim. Muscle and bloat must stay within 0..7 to keep keys apart. For example, Weight 20,
        // muscle 2, bloat 1, female gives 5120 + 64 + 4 + 2 = 5190.
        int key = weight << 8 | muscle << 5 | bloat << 2 | (female ? 2 : 0) | (slim ? 1 : 0);
        return CACHE.computeIfAbsent(key,
                k -> build(weight, female, slim, muscle / 4f, bloat / 4f));
    }

    private record Row(float w, float front, float back, float belly) {}

    /**
     * This is a Gaussian bump: 1 at mu, about 0.61 one s away.
     */
    private static float bump(float x, float mu, float s) {
        float d = (x - mu) / s;
        return (float) Math.exp(-0.5 * d * d);
    }

    /**
     * This rounds to the nearest half: 3.2 becomes 3.0, and 3.3 becomes 3.5.
     */
    private static float snap(float v) {
        return Math.round(v * 2f) / 2f;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Rear bulge on the torso's lower rows. */
    private static float buttOut(float r, float t) {
        return t * 4.2f * bump(r, 11.5f, 2.8f);
    }

    /** Rear bulge carried onto the top of the legs. */
    private static float buttOnLeg(float r, float t) {
        return t * 2.7f * bump(r, 0.5f, 1.5f);
    }

    /**
     * One torso row: the belly is a dome centred below the chest, round above its centre and
     * sagging below it, growing with weight and bloat.
     */
    private static Row torsoRow(float r, float t, float m, float b) {
        // At t = 1 with no bloat, c = 10.8 and the dome reaches 7.5 rows up and 5 down. So belly
        // is 7 at row 10.8, and 0 at or above row 3.3 and from row 15.8 on.
        float tb = t + 0.45f * b;
        float c = 9f + 1.8f * tb;
        float above = 5f + 2.5f * tb;
        float below = 2.5f + 2.5f * tb;
        float u = (r - c) / (r < c ? above : below);
        float dome = Math.abs(u) >= 1f ? 0f
                : u < 0f ? (float) Math.sqrt(1f - u * u) : (float) Math.pow(1f - u * u, 0.35);
        float belly = 7.0f * tb * dome;
        float shoulders = 3f * m * bump(r, 1.5f, 2.5f);
        return new Row(
                8f + 4.5f * t + 3.5f * tb * dome + shoulders,
                2f + 0.9f * t + 1.4f * t * bump(r, 2f, 1.1f) + 1.2f * m * bump(r, 2f, 1.5f) + belly,
                2f + t * (1f + 0.6f * bump(r, 3f, 3f)) + buttOut(r, t),
                belly
        );
    }

    private static float armW(float r, float t, float base, float m) {
        return base + t * (1.4f + 1.8f * bump(r, 3f, 3f)) + m * (0.6f + 1.8f * bump(r, 2.5f, 2f));
    }

    private static float armD(float r, float t, float m) {
        return 4f + t * (1.4f + 1.8f * bump(r, 3f, 3f)) + m * (0.6f + 1.6f * bump(r, 2.5f, 2f));
    }

    private static float legW(float r, float t) {
        return 4f + t * (1.8f + 2.6f * bump(r, 1.5f, 3.2f));
    }

    private static float legD(float r, float t) {
        return 4f + t * (1.4f + 2.2f * bump(r, 1.5f, 3f));
    }

    private static Shape build(int weight, boolean female, boolean slim, float m, float bloat) {
        // t runs 0..2, so Weight 30 gives 1.5.
        float t = Math.min(40, Math.max(0, weight)) / 20f;
        float aBase = slim ? 3f : 4f;

        // The torso runs past row 12 for as long as the belly still sticks out.
        float rEnd = 12f;
        while (rEnd < 28f && torsoRow(rEnd - 0.5f, t, m, bloat).belly() >= 1.0f) rEnd += 0.5f;

        // Below row 12 the profile narrows and the back tucks in from the waist.
        Row waist = torsoRow(11.5f, t, m, bloat);
        // Each row samples the profile half a row above it. Past row 12 the width narrows 0.7 per
        // row from the waist, and the back blends to -0.6 by row 13.5.
        Function<Float, Row> prof = r -> {
            Row s = torsoRow(Math.max(0f, r - 0.5f), t, m, bloat);
            if (r <= 12f) {
                return s;
            }
            float k = clamp01((r - 12f) / 1.5f);
            return new Row(waist.w() - 0.7f * (r - 12f), s.front(), waist.back() + (-0.6f - waist.back()) * k, s.belly());
        };
        // The front depth at row 1.5 is the chest wall that breasts and cut columns are measured
        // from.
        float chestWall = snap(prof.apply(1.5f).front());

        // Bust size, whose growth stops at t = 1.6.
        float tc = Math.min(t, 1.6f);
        // At t = 1 the breast is 4.5 high, 5.0 deep and 6.0 wide. The 1.6 cap is reached at Weight
        // 32.
        float bH0 = snap(3.2f + 1.3f * tc);
        float bD = snap(1.8f + 3.0f * tc);
        float bW = snap(3.9f + 1.9f * tc);

        // Torso cut rows, plus one more for a belly that extends past row 12.
        List<Float> cuts = new ArrayList<>(List.of(0f, 3f, 6f, 9f, 12f));
        // At Weight 20 with no bloat the belly stays at least 1 through row 15.5, so rEnd reaches
        // 16.5 and a fifth block covers rows 12..16.5.
        if (rEnd > 12f) {
            cuts.add(rEnd);
        }
        // Front depth of each torso block.
        int blocks = cuts.size() - 1;
        float[] fullFront = new float[blocks];
        for (int i = 0; i < blocks; i++) {
            fullFront[i] = snap(prof.apply((cuts.get(i) + cuts.get(i + 1)) / 2f).front());
        }

        // How far the torso sticks out past the chest where the breasts hang, and the first row
        // that sticks out far enough for them to rest on.
        float hangBottom = 1f + bH0;
        // Only blocks overlapping rows 1..hangBottom count toward stickOut.
        float stickOut = 0f;
        float restOn = hangBottom;
        boolean restFound = false;
        for (int i = 0; i < blocks; i++) {
            float a = cuts.get(i), b = cuts.get(i + 1);
            float out = fullFront[i] - chestWall;
            if (b > 1f && a < hangBottom) {
                stickOut = Math.max(stickOut, out);
            }
            // restOn stays at hangBottom when no block sticks out by half a breast depth.
            if (!restFound && out >= bD * 0.5f) {
                restOn = a;
                restFound = true;
            }
        }
        // push runs 0..1 and is always 0 for male bodies. Its divisor is held at 1 or more.
        float push = female ? Math.min(1f, stickOut / Math.max(1f, bD * 0.5f)) : 0f;

        // The more the torso pushes the breasts out, the further they are lifted toward the
        // resting row and the more they tilt.
        float bTop = Math.max(0f, hangBottom + (Math.min(hangBottom, restOn) - hangBottom) * push * 0.6f - bH0);
        // With push 0 the top is row 1. The min stops a resting row below hangBottom from pulling
        // the breasts down.
        float bottom = bTop + bH0;
        // A resting row just below the breast stretches it down to meet it.
        if (female && restOn > bottom && restOn - bottom <= 1.5f) {
            bottom = restOn;
        }
        float bH = bottom - bTop;
        // At tc = 1 with push 0 the tilt is 0.06, and at full push it is -0.08.
        float bTilt = (0.14f - 0.08f * tc) * (1f - push) - 0.08f * push;
        // A negative tilt raises cutEnd by bD times its sine, and cutEnd also sits 1.25 above the
        // breast bottom.
        float cutEnd = bottom - Math.max(0f, -(float) Math.sin(bTilt)) * bD - 1.25f;
        // Rows whose front is cut back to make room for the breasts.
        Predicate<Float> behind = y -> female && y + 0.5f <= cutEnd + 0.25f && y + 0.5f > bTop;
        // span reaches each breast's outer edge: the hinge at bW/2 + 0.15 plus half the width.
        // breastFront is the breast's front face, with the hinge half a pixel inside the chest
        // wall.
        float span = bW + 0.15f;
        float breastFront = snap(chestWall - 0.5f + bD);

        List<Block> torso = new ArrayList<>();
        // Where the chest is cut, the front is rebuilt as three columns of half-pixel rows,
        // merged downward wherever consecutive rows share a depth.
        List<Block> extra = new ArrayList<>();

        for (int i = 0; i < blocks; i++) {
            float a = cuts.get(i), b = cuts.get(i + 1);
            Row p = prof.apply((a + b) / 2f);
            float w = snap(p.w());
            float full = fullFront[i];
            float back = snap(p.back());
            // A cut needs both breasts to fit within half the width, and a block that is in front
            // of the chest wall and starts above cutEnd.
            boolean needsCut = female && span < w / 2f && full > chestWall && a < cutEnd;
            if (!needsCut) {
                // The top female block above cutEnd is held back to the chest wall.
                float front = female && a < cutEnd && a < 3f ? Math.min(full, chestWall) : full;
                torso.add(new Block(-w / 2f, a, -front, w / 2f, b, back, Net.BODY, a, b, 12, Half.FULL));
                continue;
            }
            // The base block stops at the chest wall, and the columns add only what lies in front
            // of it.
            torso.add(new Block(-w / 2f, a, -Math.min(full, chestWall), w / 2f, b, back, Net.BODY, a, b, 12, Half.FULL));
            float cut = snap(span);
            // c0 and c1 are texture fractions of the cut: with w = 16 and cut = 6 they are 0.125
            // and 0.875.
            float c0 = (w / 2f - cut) / w, c1 = (w / 2f + cut) / w;
            // Left side, right side and the middle strip: x0, x1, u0, u1, and whether it is a side.
            float[][] columns = {
                    {-w / 2f, -cut, 0f, c0, 1f},
                    {cut, w / 2f, c1, 1f, 1f},
                    {-cut, cut, c0, c1, 0f}
            };
            for (float[] col : columns) {
                boolean side = col[4] == 1f;
                Block run = null;
                for (float y = a; y < b; y += 0.5f) {
                    // Side columns may reach the breasts' front face, but the middle strip only
                    // reaches the chest wall, where the breasts sit.
                    float depth = behind.test(y) ? Math.min(full, side ? breastFront : chestWall) : full;
                    // Nothing in front of the chest wall on this row: close the current run.
                    if (depth <= chestWall) {
                        if (run != null) {
                            extra.add(run);
                            run = null;
                        }
                        continue;
                    }
                    // A run extends only when its depth matches and it ends exactly at this row.
                    if (run != null && run.z0() == -depth && run.y1() == y) {
                        run = new Block(run.x0(), run.y0(), run.z0(), run.x1(), y + 0.5f, run.z1(),
                                Net.BODY, run.rowA(), y + 0.5f, 12, Half.FULL, run.u0(), run.u1());
                    } else {
                        if (run != null) {
                            extra.add(run);
                        }
                        run = new Block(col[0], y, -depth, col[1], y + 0.5f, -chestWall,
                                Net.BODY, y, y + 0.5f, 12, Half.FULL, col[2], col[3]);
                    }
                }
                if (run != null) {
                    extra.add(run);
                }
            }
        }
        // Cut-out runs are added after all base blocks.
        torso.addAll(extra);

        // The belt over rows 9..12.
        List<Block> belt = new ArrayList<>();
        Row p = prof.apply(10.5f);
        // The belt uses only the weight terms of a torso row, so belly and muscle do not widen it.
        float w = snap(8f + 4.5f * t);
        float front = snap(2f + 0.9f * t);
        float back = snap(p.back());
        belt.add(new Block(-w / 2f, 9f, -front, w / 2f, 12f, back, Net.BODY, 9f, 12f, 12, Half.FULL));

        // The arms sit beside the shoulders and tilt out just far enough to clear the torso's
        // rows 4..11.
        float maxArm = 0f;
        for (int r = 0; r < 12; r++) {
            maxArm = Math.max(maxArm, armW(r, t, aBase, m));
        }
        // The arm centre is half the top torso width plus half the widest arm section.
        float armCentre = torsoRow(0f, t, m, bloat).w() / 2f + maxArm / 2f;
        float tilt = 0f;
        for (int r = 4; r < 12; r++) {
            float need = torsoRow(r, t, m, bloat).w() / 2f + armW(r, t, aBase, m) / 2f
                    + 0.2f * Math.min(1f, t + m + bloat) - armCentre;
            if (need > 0f) {
                // This is the angle about the shoulder that moves the arm at row r out by need.
                tilt = Math.max(tilt, (float) Math.atan(need / (r + 0.5f)));
            }
        }
        // The inset is 1 for normal arms and 0.5 for slim arms. The pivot sits that far inward,
        // and the arm blocks are shifted by it with opposite signs per arm so they centre on
        // armCentre.
        float pivotInset = aBase / 2f - 1f;
        float armPivotX = armCentre - pivotInset;
        List<Block> rightArm = limb(t, aBase, true, -pivotInset, Net.ARM_RIGHT, m);
        List<Block> leftArm = limb(t, aBase, true, pivotInset, Net.ARM_LEFT, m);

        // This is just under half the top leg width, so the two legs close at the centre.
        float legPivotX = legW(0, t) / 2f - 0.1f;
        List<Block> rightLeg = limb(t, aBase, false, 0f, Net.LEG_RIGHT, m);
        List<Block> leftLeg = limb(t, aBase, false, 0f, Net.LEG_LEFT, m);

        List<Breast> breasts = new ArrayList<>();
        if (female) {
            // Texture rows follow where the breast sits on the chest.
            float texTop = Math.max(0f, Math.min(8f, bTop));
            for (int side : new int[]{-1, 1}) {
                Half half = side < 0 ? Half.RIGHT : Half.LEFT;
                // The block reaches half a pixel behind the hinge, which sits half a pixel inside
                // the chest wall. Side -1 takes the RIGHT half of the texture.
                Block block = new Block(-bW / 2f, 0f, -bD, bW / 2f, bH, 0.5f, Net.BODY, texTop, texTop + bH, 12, half);
                breasts.add(new Breast(side * (bW / 2f + 0.15f), bTop, -(chestWall - 0.5f), bTilt, block));
            }
        }

        return new Shape(torso, rightArm, leftArm, rightLeg, leftLeg, breasts,
                armPivotX, tilt, legPivotX, belt);
    }

    private static List<Block> limb(float t, float aBase, boolean arm, float xOffset, Net net, float m) {
        List<Block> out = new ArrayList<>();
        float[] cuts = {0f, 4f, 8f, 12f};
        for (int i = 0; i < 3; i++) {
            float a = cuts[i], b = cuts[i + 1];
            // Each block samples its midpoint minus half a row, kept within 0..11, so the 0..4
            // block uses row 1.5.
            float mid = Math.max(0f, Math.min(11f, (a + b) / 2f - 0.5f));
            float w, back, front;
            if (arm) {
                w = snap(armW(mid, t, aBase, m));
                front = back = snap(armD(mid, t, m) / 2f);
            } else {
                w = snap(legW(mid, t));
                front = snap(legD(mid, t) / 2f);
                // Only the leg's back gains the rear bulge, which peaks near the top.
                back = snap(legD(mid, t) / 2f + buttOnLeg(mid, t));
            }
            // Arm blocks sit two rows above their texture rows.
            float yShift = arm ? -2f : 0f;
            out.add(new Block(xOffset - w / 2f, a + yShift, -front, xOffset + w / 2f, b + yShift, back, net, a, b, 12, Half.FULL));
        }
        return out;
    }
}
