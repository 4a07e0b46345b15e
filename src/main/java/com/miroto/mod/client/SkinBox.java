package com.miroto.mod.client;

/**
 * Paints regions of one cuboid's UV layout on a 64x64 skin texture. The box is given as
 * b = {u, v, w, h, d}: the top and bottom faces (w by d) sit in the first row, the side strip
 * (right, front, left, back; h tall) below them.
 */
final class SkinBox {
    /**
     * Row stride of the 64-pixel-wide texture.
     */
    private static final int S = 64;

    private SkinBox() {}

    private static void rect(int[] px, int x0, int y0, int x1, int y1, int c) {
        // The end coordinates are exclusive. Every rectangle must lie inside 64x64, or the index
        // runs past the array.
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) px[y * S + x] = c;
    }

    /** Rows r0..r1 of the side strip, all the way around the cuboid. */
    static void rows(int[] px, int[] b, int r0, int r1, int c) {
        // The strip is 2d + 2w wide. For b = {16,16,8,12,4} it spans x 16..40, with rows counted
        // from y = 20.
        rect(px, b[0], b[1] + b[4] + r0, b[0] + 2 * b[4] + 2 * b[2], b[1] + b[4] + r1, c);
    }

    /** A slab of the front face (c0..c1 across, r0..r1 downward). */
    static void front(int[] px, int[] b, int c0, int c1, int r0, int r1, int c) {
        // Front columns start after the right face, which is d wide.
        rect(px, b[0] + b[4] + c0, b[1] + b[4] + r0, b[0] + b[4] + c1, b[1] + b[4] + r1, c);
    }

    static void top(int[] px, int[] b, int c) {
        // The top occupies w × d right after a d-wide gap. The bottom follows immediately after
        // it.
        rect(px, b[0] + b[4], b[1], b[0] + b[4] + b[2], b[1] + b[4], c);
    }

    static void bottom(int[] px, int[] b, int c) {
        rect(px, b[0] + b[4] + b[2], b[1], b[0] + b[4] + 2 * b[2], b[1] + b[4], c);
    }

    /** Fills the whole cuboid with rgb, shading each face a little differently so it reads as
     *  rounded rather than flat. */
    static void shade(int[] px, int[] b, int rgb) {
        int u = b[0], v = b[1], w = b[2], h = b[3], d = b[4];
        int y0 = v + d, y1 = v + d + h;
        rect(px, u + d, v, u + d + w, v + d, ClothingTextures.abgr(scale(rgb, 1.00f))); // top
        rect(px, u + d + w, v, u + d + 2 * w, v + d, ClothingTextures.abgr(scale(rgb, 0.82f))); // bottom
        rect(px, u, y0, u + d, y1, ClothingTextures.abgr(scale(rgb, 0.90f))); // right
        rect(px, u + d, y0, u + d + w, y1, ClothingTextures.abgr(rgb)); // front
        rect(px, u + d + w, y0, u + 2 * d + w, y1, ClothingTextures.abgr(scale(rgb, 0.90f))); // left
        rect(px, u + 2 * d + w, y0, u + 2 * d + 2 * w, y1, ClothingTextures.abgr(scale(rgb, 0.95f))); // back
    }

    static int scale(int rgb, float f) {
        // Each channel is scaled separately and capped at 255. Alpha is dropped from the result.
        int r = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, Math.round((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }
}
