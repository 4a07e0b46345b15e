// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int alpha(int color) { return color >>> 24; }
        public static int red(int color) { return color >> 16 & 0xFF; }
        public static int green(int color) { return color >> 8 & 0xFF; }
        public static int blue(int color) { return color & 0xFF; }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        /** The given colour's RGB with a new alpha. */
        public static int color(int alpha, int color) {
            return alpha << 24 | color & 0xFFFFFF;
        }

        public static int opaque(int color) { return color | 0xFF000000; }

        /** Multiplies each channel, as fractions of 255. */
        public static int multiply(int a, int b) {
            return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
        }
    }
}
