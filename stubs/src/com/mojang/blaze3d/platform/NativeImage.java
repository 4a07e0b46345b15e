// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public enum Format {
        RGBA,
        RGB,
        LUMINANCE_ALPHA,
        LUMINANCE
    }

    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        // The pixels live in a Java array and useCalloc is ignored. The real class allocates
        // native memory, which its close frees; close here does nothing.
        this.pixels = new int[width * height];
    }

    public Format format() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** No GPU here: the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
    }

    @Override
    public void close() {
    }
}
