/*
 * Holds a colour as hue, saturation and value floats, converts it to and from packed RGB, and
 * draws a shared disc texture, a value bar and a hex text box. The constructor loads the starting
 * colour, fills the box and registers the disc texture on first use. A click on the disc or bar
 * starts a drag, each drag step updates the colour, refreshes the box silently and fires onChange,
 * and release fires onCommit once. Typing six hex digits fires both callbacks.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A small colour selector: a hue/saturation disc, a value bar, and a hex
 * entry box. The hex box and the wheel stay in sync.
 */
final class ColourPicker {

    static final int WHEEL = 56;
    /**
     * The bar sits at WHEEL + 4 and its outline ends at WHEEL + 15, so this width covers the disc
     * plus bar and also sizes the hex box.
     */
    static final int WIDTH = WHEEL + 16;

    private static final int TEX = 64;
    private static final ResourceLocation LOC =
            ResourceLocation.fromNamespaceAndPath("miroto", "colour_wheel_picker");
    /**
     * Static so the texture is built and registered once and shared by every picker.
     */
    private static boolean made;

    private final int x, y;
    private final IntConsumer onChange;
    private final IntConsumer onCommit;
    final EditBox hexBox;

    private float hue, sat;
    private float val = 1f;
    private boolean dragWheel, dragBar;

    ColourPicker(Font font, int x, int y, int rgb, IntConsumer onChange,
                 IntConsumer onCommit) {
        this.x = x;
        this.y = y;
        this.onChange = onChange;
        this.onCommit = onCommit;
        set(rgb);
        hexBox = new EditBox(font, x, y + WHEEL + 4, WIDTH, 16, Component.literal("Hex"));
        // Room for a '#' plus six hex digits.
        hexBox.setMaxLength(7);
        hexBox.setValue(hex());
        hexBox.setResponder(this::typed);
        make();
    }

    /** Point the picker at a new colour without firing the callbacks. */
    void show(int rgb) {
        set(rgb);
        // Swapping in a no-op responder stops setValue from calling typed and firing the
        // callbacks.
        hexBox.setResponder(s -> {});
        hexBox.setValue(hex());
        hexBox.setResponder(this::typed);
    }

    int color() {
        // The mask drops whatever sits above the 24 colour bits.
        return Mth.hsvToRgb(hue, sat, val) & 0xFFFFFF;
    }

    private String hex() {
        return String.format("#%06X", color());
    }

    /**
     * Turns RGB into HSV. For example, 0xFF8000 gives val 1, sat 1 and hue (0.502 / 6) ≈ 0.084. In
     * the red branch, adding 6 before the last % 6 keeps the hue positive when blue exceeds green:
     * 0xFF0080 gives -0.502 → 5.498 → hue ≈ 0.916.
     */
    private void set(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        this.val = max;
        this.sat = max == 0 ? 0 : d / max;
        if (d == 0) {
            this.hue = 0;
        } else if (max == r) {
            this.hue = (((g - b) / d % 6) + 6) % 6 / 6f;
        } else if (max == g) {
            this.hue = ((b - r) / d + 2) / 6f;
        } else {
            this.hue = ((r - g) / d + 4) / 6f;
        }
    }

    private void typed(String text) {
        String t = text.startsWith("#") ? text.substring(1) : text;
        // Partial input such as "#12AB" is ignored until six digits are present.
        if (t.length() != 6) return;
        try {
            set(Integer.parseInt(t, 16));
            onChange.accept(color());
            onCommit.accept(color());
        } catch (NumberFormatException ignored) {}
    }

    /** The wheel changed under the mouse: refresh the box and preview live. */
    private void moved() {
        hexBox.setResponder(s -> {});
        hexBox.setValue(hex());
        hexBox.setResponder(this::typed);
        onChange.accept(color());
    }

    private static void make() {
        if (made) return;
        NativeImage img = new NativeImage(TEX, TEX, true);
        float c = TEX / 2f;
        for (int py = 0; py < TEX; py++) {
            for (int px = 0; px < TEX; px++) {
                // Pixels are sampled at their centres, and r is the distance normalised so the
                // disc edge is 1.
                float dx = px + 0.5f - c;
                float dy = py + 0.5f - c;
                float r = (float) Math.sqrt(dx * dx + dy * dy) / c;
                // Corners outside the disc are written as 0, leaving them transparent.
                if (r > 1) {
                    img.setPixelRGBA(px, py, 0);
                    continue;
                }
                // Maps atan2's range of -π..π onto 0..1, the same mapping pickWheel uses so the
                // picked hue matches the drawn one.
                float h = (float) ((Math.atan2(dy, dx) / (Math.PI * 2) + 1) % 1);
                img.setPixelRGBA(px, py, ClothingTextures.abgr(Mth.hsvToRgb(h, r, 1f)));
            }
        }
        Minecraft.getInstance().getTextureManager()
                .register(LOC, new DynamicTexture(img));
        made = true;
    }

    private int barX() {
        return x + WHEEL + 4;
    }

    private boolean pickWheel(double mx, double my, boolean clamp) {
        float c = WHEEL / 2f;
        double dx = mx - (x + c), dy = my - (y + c);
        double r = Math.sqrt(dx * dx + dy * dy);
        // A clamped drag never returns false, so the cursor can leave the disc and still steer
        // hue. Saturation is capped at 1, so with c = 28 a point 42 px out still gives sat 1.
        if (r > c + 1 && !clamp) return false;
        this.hue = (float) ((Math.atan2(dy, dx) / (Math.PI * 2) + 1) % 1);
        this.sat = (float) Math.min(1, r / c);
        moved();
        return true;
    }

    private boolean pickBar(double mx, double my, boolean clamp) {
        // The hit area allows 2 px of slack above and below the bar.
        if (!clamp && (mx < barX() || mx >= barX() + 10 || my < y - 2 || my > y + WHEEL + 2)) {
            return false;
        }
        // The top of the bar is value 1 and the bottom is 0. For example, my = y + 14 gives 0.75.
        this.val = Mth.clamp(1f - (float) (my - y) / WHEEL, 0, 1);
        moved();
        return true;
    }

    boolean mouseClicked(double mx, double my, int button) {
        // Only the left and middle buttons pick.
        if (button != 0 && button != 2) return false;
        if (pickWheel(mx, my, false)) { dragWheel = true; return true; }
        if (pickBar(mx, my, false)) { dragBar = true; return true; }
        return false;
    }

    boolean mouseDragged(double mx, double my) {
        if (dragWheel) return pickWheel(mx, my, true);
        if (dragBar) return pickBar(mx, my, true);
        return false;
    }

    boolean mouseReleased() {
        boolean was = dragWheel || dragBar;
        dragWheel = dragBar = false;
        if (was) onCommit.accept(color()); // commit once on release, not per drag frame
        return was;
    }

    void render(GuiGraphics g) {
        // Shade the whole disc by value, so dragging the bar darkens it
        g.setColor(val, val, val, 1f);
        // Scales the 64 px texture down to the 56 px disc.
        g.blit(LOC, x, y, WHEEL, WHEEL, 0, 0, TEX, TEX, TEX, TEX);
        g.setColor(1f, 1f, 1f, 1f);
        float c = WHEEL / 2f;
        // Inverts the pickWheel mapping, placing the marker at angle hue and radius sat × c.
        int mx = Math.round(x + c + (float) Math.cos(hue * 2 * Math.PI) * sat * c);
        int my = Math.round(y + c + (float) Math.sin(hue * 2 * Math.PI) * sat * c);
        g.renderOutline(mx - 2, my - 2, 5, 5, 0xFF000000);
        g.renderOutline(mx - 1, my - 1, 3, 3, 0xFFFFFFFF);
        // Value bar: full-value hue at the top down to black
        int bx = barX();
        g.fillGradient(bx, y, bx + 10, y + WHEEL,
                0xFF000000 | Mth.hsvToRgb(hue, sat, 1f), 0xFF000000);
        g.renderOutline(bx - 1, y - 1, 12, WHEEL + 2, 0xFF666666);
        // The marker line sits at the same point on the bar: val 0.75 lands at y + 14.
        int by = y + Math.round((1f - val) * WHEEL);
        g.fill(bx - 2, by - 1, bx + 12, by + 1, 0xFFFFFFFF);
    }
}
