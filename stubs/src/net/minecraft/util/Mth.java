// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Exact Math.sin and Math.cos here; the game reads a lookup table, so results can differ
     * slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }

    public static int floor(float value) { return (int) Math.floor(value); }
    public static int floor(double value) { return (int) Math.floor(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static int square(int value) { return value * value; }
    public static float square(float value) { return value * value; }
    public static double square(double value) { return value * value; }

    /**
     * Exact Math.atan2 here; the game uses a faster approximation, so angles can differ slightly.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int wrapDegrees(int degrees) {
        int d = degrees % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** Interpolates an angle in degrees the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    /** Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        // A negative hue gives a sector below zero, wrapped here into 0..5; the game throws for a
        // sector out of range.
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255.0F), 0, 255) << 16 | clamp((int) (g * 255.0F), 0, 255) << 8 | clamp((int) (b * 255.0F), 0, 255);
    }
}
