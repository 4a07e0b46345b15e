package com.miroto.mod.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Stock garment patterns for the starter clothing items, hand-authored in the
 * 64×64 skin layout.
 *
 * A pattern is a 64×64 ABGR array painted with the {@link SkinBox}
 * primitives and recoloured by supplying a base rgb. Painted patterns are
 * cached per style, arm width and colour.
 */
final class StockPatterns {

    private StockPatterns() {}

    /**
     * Record equality makes equal style, arm width and colour share one cache entry.
     */
    private record Key(String style, boolean slim, int color) {}

    /**
     * Nothing here removes entries, so every distinct style, width and colour combination painted
     * stays cached.
     */
    private static final Map<Key, int[]> CACHE = new HashMap<>();

    /** Cached pattern for a style, painted at slim (3px) or classic (4px) arm width. */
    static int[] get(String style, boolean slim, int color) {
        // The array handed back is the cached instance itself, so a caller that writes into it
        // changes the pattern for every later call with the same key. An unknown style still
        // caches an all-transparent array.
        return CACHE.computeIfAbsent(new Key(style, slim, color), k -> paint(style, slim ? 3 : 4, color));
    }

    /**
     * Paints the pattern for one style. Arms are painted at the given arm
     * width ({@code aw}); the main areas hold {@code c}, the lighter and darker
     * detail shades are derived from it. Pixels the style leaves unset stay
     * transparent.
     */
    private static int[] paint(String style, int aw, int c) {
        // One int per pixel of the 64×64 texture (64 × 64 = 4096). A pixel left at 0 has zero
        // alpha, so it stays transparent.
        int[] px = new int[4096];
        // All three shades go through SkinBox.scale: mid at factor 1.0, hi at 0.85, lo at 0.60.
        int mid = pixel(c, 1.0f), hi = pixel(c, 0.85f), lo = pixel(c, 0.60f);

        // base (inner) layer
        int[] body = {16, 16, 8, 12, 4}, rArm = {40, 16, aw, 12, 4}, lArm = {32, 48, aw, 12, 4};
        int[] rLeg = {0, 16, 4, 12, 4}, lLeg = {16, 48, 4, 12, 4};
        // outer layer
        int[] rLegO = {0, 32, 4, 12, 4}, lLegO = {0, 48, 4, 12, 4};
        // Outer-layer boxes draw over the inner layer, so the jacket and hoodie can sit on top of
        // an inner-layer garment.
        int[] bodyO = {16, 32, 8, 12, 4};
        int[][] armsO = {{40, 32, aw, 12, 4}, {48, 48, aw, 12, 4}};

        switch (style) {
            case "shirt" -> {
                SkinBox.rows(px, body, 0, 12, mid);    // torso
                // Order matters here: the last row is repainted after the full torso fill. Later
                // calls paint over earlier ones in every style below.
                SkinBox.rows(px, body, 11, 12, hi);    // hem
                SkinBox.top(px, body, mid);            // collar
                SkinBox.front(px, body, 3, 5, 0, 1, lo); // collar notch
                for (int[] arm : new int[][]{rArm, lArm}) {
                    SkinBox.rows(px, arm, 0, 4, mid);  // short sleeve
                    SkinBox.rows(px, arm, 3, 4, hi);   // sleeve hem
                    SkinBox.top(px, arm, mid);         // shoulder cap
                }
            }
            case "pants" -> {
                SkinBox.rows(px, body, 9, 12, mid);    // waistband
                SkinBox.bottom(px, body, mid);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.top(px, leg, mid);
                    SkinBox.rows(px, leg, 0, 12, mid); // leg
                    SkinBox.rows(px, leg, 11, 12, hi); // cuff
                    SkinBox.bottom(px, leg, hi);
                }
                // The button uses a fixed colour that does not follow the garment colour.
                SkinBox.front(px, body, 3, 5, 9, 10, pixel(0xC8C8C8, 1.0f)); // waist button
            }
            case "shoes" -> {
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 9, 11, mid); // shoe
                    SkinBox.rows(px, leg, 11, 12, lo); // sole
                    SkinBox.bottom(px, leg, lo);
                }
            }
            case "belt" -> {
                SkinBox.rows(px, body, 9, 10, mid);
                SkinBox.front(px, body, 3, 5, 9, 10, pixel(0xD8C070, 1.0f)); // buckle
            }
            case "jacket" -> {
                SkinBox.rows(px, bodyO, 0, 12, mid);   // open jacket
                SkinBox.top(px, bodyO, mid);
                // Colour 0 clears these pixels back to transparent, so this cut must come after
                // the body fill. Columns 2 and 5 then get edge trim beside the gap.
                SkinBox.front(px, bodyO, 3, 5, 0, 12, 0); // open down the front
                SkinBox.front(px, bodyO, 2, 3, 0, 12, hi);
                SkinBox.front(px, bodyO, 5, 6, 0, 12, hi);
                for (int[] arm : armsO) {
                    // The sleeve stops one row short (rows 0–10), leaving the bottom arm row bare.
                    SkinBox.rows(px, arm, 0, 11, mid); // sleeve
                    SkinBox.rows(px, arm, 10, 11, hi); // cuff
                    SkinBox.top(px, arm, mid);
                }
            }
            case "hoodie" -> {
                SkinBox.rows(px, bodyO, 0, 12, mid);   // hoodie body
                SkinBox.top(px, bodyO, mid);
                SkinBox.rows(px, bodyO, 11, 12, hi);   // hem
                SkinBox.front(px, bodyO, 1, 7, 7, 10, hi); // kangaroo pocket
                SkinBox.front(px, bodyO, 3, 4, 0, 4, lo);  // drawstring
                SkinBox.front(px, bodyO, 4, 5, 0, 4, lo);
                // This repaints rows 1–2 of both string columns in mid, so lo survives only at
                // rows 0 and 3. That shows as two short marks per string.
                SkinBox.front(px, bodyO, 3, 5, 1, 3, mid);
                for (int[] arm : armsO) {
                    SkinBox.rows(px, arm, 0, 12, mid); // sleeve
                    SkinBox.rows(px, arm, 11, 12, hi); // cuff
                    SkinBox.top(px, arm, mid);
                }
                // the hood, on the head's outer layer
                int[] hood = new int[]{32, 0, 8, 8, 8};
                // Hood on the head's outer box, an 8×8×8 cube at (32, 0).
                SkinBox.top(px, hood, mid);
                SkinBox.rows(px, hood, 0, 8, mid);
                // Clears the face opening first; the rim rows and columns painted next outline it.
                SkinBox.front(px, hood, 1, 7, 1, 8, 0);    // open face
                SkinBox.front(px, hood, 0, 8, 0, 1, hi);   // rim
                SkinBox.front(px, hood, 0, 1, 0, 8, hi);
                SkinBox.front(px, hood, 7, 8, 0, 8, hi);
            }
            case "sweater" -> {
                SkinBox.rows(px, body, 0, 12, mid);    // body
                SkinBox.top(px, body, mid);
                SkinBox.rows(px, body, 11, 12, hi);    // hem ribbing
                SkinBox.front(px, body, 2, 6, 0, 1, lo);
                for (int[] arm : new int[][]{rArm, lArm}) {
                    SkinBox.rows(px, arm, 0, 12, mid); // full sleeve
                    SkinBox.rows(px, arm, 11, 12, hi); // cuff
                    SkinBox.top(px, arm, mid);
                }
            }
            case "tank_top" -> {
                // Stops at row 10, leaving the bottom torso row bare.
                SkinBox.rows(px, body, 0, 11, mid);    // body
                SkinBox.rows(px, body, 10, 11, hi);    // hem
                SkinBox.top(px, body, mid);
                SkinBox.front(px, body, 2, 6, 0, 2, 0); // neckline cut away
            }
            case "dress" -> {
                SkinBox.rows(px, body, 0, 12, mid);      // chest + waist
                SkinBox.top(px, body, mid);
                SkinBox.rows(px, body, 8, 9, hi);        // belt line
                SkinBox.front(px, body, 2, 6, 0, 1, 0); // neckline cut away
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 0, 6, mid);
                    SkinBox.top(px, leg, mid);
                }
                // Skirt panels go on the outer leg boxes, so they hang over the inner-layer leg
                // fill painted just above.
                for (int[] kilt : new int[][]{rLegO, lLegO}) { // skirt panels
                    SkinBox.rows(px, kilt, 0, 7, mid);
                    SkinBox.rows(px, kilt, 6, 7, hi);    // hem
                }
            }
            case "shorts" -> {
                SkinBox.rows(px, body, 9, 12, mid);    // waistband
                SkinBox.bottom(px, body, mid);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.top(px, leg, mid);
                    SkinBox.rows(px, leg, 0, 5, mid);  // thigh only
                    SkinBox.rows(px, leg, 4, 5, hi);   // hem
                }
            }
            case "skirt" -> {
                SkinBox.rows(px, body, 10, 12, mid);   // waistband
                SkinBox.bottom(px, body, mid);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 0, 6, mid);  // tight to the leg
                    SkinBox.top(px, leg, mid);
                }
                for (int[] apron : new int[][]{rLegO, lLegO}) { // outer panels
                    SkinBox.rows(px, apron, 0, 6, mid);
                    SkinBox.rows(px, apron, 5, 6, hi);
                }
            }
            case "boots" -> {
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 5, 11, mid); // boot shaft
                    SkinBox.rows(px, leg, 5, 6, hi);   // top rim
                    SkinBox.rows(px, leg, 11, 12, lo); // sole
                    SkinBox.bottom(px, leg, lo);
                }
            }
            case "bikini_top" -> {
                SkinBox.rows(px, body, 2, 5, mid);       // top band
                SkinBox.rows(px, body, 4, 5, hi);        // lower rim
                SkinBox.front(px, body, 3, 5, 2, 3, hi); // centre detail
                SkinBox.front(px, body, 1, 2, 0, 2, hi); // left strap
                SkinBox.front(px, body, 6, 7, 0, 2, hi); // right strap
            }
            case "bikini_bottom" -> {
                SkinBox.rows(px, body, 10, 12, mid);
                SkinBox.rows(px, body, 10, 11, hi);  // waistband
                SkinBox.bottom(px, body, mid);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 0, 1, mid);
                    SkinBox.top(px, leg, mid);
                }
            }
            case "one_piece" -> {
                // Starts at row 1; row 0 gets only the two strap pixels below.
                SkinBox.rows(px, body, 1, 12, mid);
                SkinBox.bottom(px, body, mid);
                SkinBox.front(px, body, 2, 6, 1, 2, 0); // neckline cut away
                SkinBox.front(px, body, 1, 2, 0, 1, hi); // straps
                SkinBox.front(px, body, 6, 7, 0, 1, hi);
                SkinBox.rows(px, body, 11, 12, hi);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 0, 1, mid);
                    SkinBox.top(px, leg, mid);
                }
            }
            case "tankini" -> {
                SkinBox.rows(px, body, 1, 9, mid);
                SkinBox.rows(px, body, 8, 9, hi);
                SkinBox.front(px, body, 2, 6, 1, 2, 0); // neckline cut away
                SkinBox.front(px, body, 1, 2, 0, 1, hi); // straps
                SkinBox.front(px, body, 6, 7, 0, 1, hi);
            }
            case "swim_trunks" -> {
                SkinBox.rows(px, body, 9, 12, mid);
                SkinBox.rows(px, body, 9, 10, hi);     // waistband
                SkinBox.bottom(px, body, mid);
                SkinBox.front(px, body, 3, 5, 9, 10, pixel(0xF0F0F0, 1.0f)); // drawstring tie
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.top(px, leg, mid);
                    SkinBox.rows(px, leg, 0, 6, mid);  // thigh
                    SkinBox.rows(px, leg, 5, 6, hi);   // hem
                }
            }
            case "speedo" -> {
                SkinBox.rows(px, body, 10, 12, mid);
                SkinBox.rows(px, body, 10, 11, hi);      // waistband
                SkinBox.bottom(px, body, mid);
                for (int[] leg : new int[][]{rLeg, lLeg}) {
                    SkinBox.rows(px, leg, 0, 1, mid);
                    SkinBox.top(px, leg, mid);
                }
            }
            default -> { }
        }
        return px;
    }

    /** Scales a solid #RRGGBB through {@link SkinBox#scale} and converts it to an ABGR pixel. */
    private static int pixel(int rgb, float m) {
        // The result is used directly as a pixel value in the ABGR array.
        return ClothingTextures.abgr(SkinBox.scale(rgb, m));
    }
}
