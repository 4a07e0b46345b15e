package com.miroto.mod.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.network.GenderChoicePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The body-type choice screen. The preview shows your real character (inventory-style, following
 * your cursor) in the body you pick. It can't be closed without confirming a choice.
 */
@OnlyIn(Dist.CLIENT)
public class GenderSelectScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 250;
    private static final int MODEL_W = 110;     // width of the character-preview column
    private static final int BTN_W = 150;       // uniform width for the action buttons
    private static final int BTN_H = 20;

    private Boolean selectedFemale; // null = nothing chosen yet
    private Button maleBtn;
    private Button femaleBtn;
    private Button confirmBtn;
    // Colour picker (only visible when "Custom clothes" is ticked) — a colour wheel + hex box.
    private EditBox hexBox;
    private boolean custom;                     // "Custom clothes" ticked?
    private float hue;                              // current colour, HSV, as you pick it
    private float sat;
    private float val = 1F;
    /**
     * Chosen once per screen, always an index from 0 to length - 1. It is reused for both the
     * preview and the sent choice.
     */
    private final int underwear = Wardrobe.UNDERWEAR[(int) (Math.random() * Wardrobe.UNDERWEAR.length)];
    private Wardrobe previewLook;
    private boolean draggingWheel;
    private boolean draggingBar;

    private static final int WHEEL = 56;        // wheel diameter in pixels
    private static final int WHEEL_TEX = 64;
    private static final ResourceLocation WHEEL_LOC =
            ResourceLocation.fromNamespaceAndPath("miroto", "colour_wheel");
    private static boolean wheelMade;

    public GenderSelectScreen() {
        super(Component.literal("Choose Your Body Type"));
        // Seed the wheel with your current skin-tone colour so it isn't a random starting point.
        setColor(ClothingTextures.localSkinTone());
    }

    private int panelX() { return (this.width - PANEL_W) / 2; }
    private int panelY() { return (this.height - PANEL_H) / 2; }

    @Override
    protected void init() {
        // A fixed column for the buttons, centred in the right-hand side of the panel.
        int bx = panelX() + MODEL_W + (PANEL_W - MODEL_W - BTN_W) / 2;
        int by = panelY() + 52;
        maleBtn = addRenderableWidget(Button.builder(Component.literal("Male"), b -> select(false))
                .bounds(bx, by, BTN_W, BTN_H).build());
        femaleBtn = addRenderableWidget(Button.builder(Component.literal("Female"), b -> select(true))
                .bounds(bx, by + 26, BTN_W, BTN_H).build());
        // "Custom clothes" opts into the wardrobe. When ticked, the colour picker appears.
        addRenderableWidget(Checkbox.builder(Component.literal("Custom clothes"), font)
                .pos(bx, by + 50).selected(custom).onValueChange((cb, on) -> { custom = on; layout(); }).build());
        // The hex colour box (shown only when "Custom clothes" is ticked), beside the wheel. It shows
        // the picked colour and accepts a typed hex colour.
        hexBox = addRenderableWidget(new EditBox(font, barX() + 14, wheelY(), 70, 18, Component.literal("Hex")));
        // Seven characters is '#' plus six hex digits.
        hexBox.setMaxLength(7);
        // The value is set before the responder is attached, so filling the box doesn't feed back
        // into typedHex.
        hexBox.setValue(hex());
        hexBox.setResponder(this::typedHex);
        confirmBtn = addRenderableWidget(Button.builder(Component.literal("Confirm"), b -> confirm())
                .bounds(bx, panelY() + PANEL_H - 40, BTN_W, BTN_H).build());
        makeWheel();
        layout();
        updateButtons();
    }

    /** The colour-wheel square, left of the Value bar. */
    private int wheelX() { return panelX() + MODEL_W + 20; }
    private int wheelY() { return panelY() + 126; }
    private int barX() { return wheelX() + WHEEL + 4; }
    /** Show/hide the hex box and refresh the preview that follows the "Custom clothes" tick. */
    private void layout() {
        hexBox.visible = custom;
        // The preview look is rebuilt on every colour change; it is null while custom is off.
        previewLook = custom
                ? new Wardrobe(true, color(), underwear, false, Wardrobe.emptySlots()) : null;
    }

    // ---- colour: HSV <-> 0xRRGGBB -------------------------------------------------------------
    private int color() { return Mth.hsvToRgb(hue, sat, val) & 0x00FFFFFF; }

    /**
     * Zero-padded, so 0x00FF00 shows as "#00FF00".
     */
    private String hex() { return String.format("#%06X", color()); }

    /**
     * Converts 0xRRGGBB to HSV so the wheel, bar and hex box all start from one colour. For
     * example, 0xFF8000 gives val 1, sat 1 and hue about 0.084.
     */
    private void setColor(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        val = max;
        sat = max == 0 ? 0 : d / max;
        // Grey has no hue, so it is pinned to 0. Without this, the divisions below would divide by
        // zero.
        if (d == 0) hue = 0;
        else if (max == r) hue = ((((g - b) / d) % 6) + 6) % 6 / 6f;
        else if (max == g) hue = (((b - r) / d) + 2) / 6f;
        else                hue = (((r - g) / d) + 4) / 6f;
    }

    /** Hex typed into the box — apply it once it's a full, valid 6-digit colour. */
    private void typedHex(String text) {
        // Input is accepted with or without '#'. Anything that isn't exactly 6 hex digits is
        // ignored, so a half-typed value leaves the colour unchanged.
        String t = text.startsWith("#") ? text.substring(1) : text;
        if (t.length() != 6) return;
        try { setColor(Integer.parseInt(t, 16)); layout(); }
        catch (NumberFormatException ignored) { }
    }

    /** A colour was picked from the wheel, so reflect it in the hex box (and re-tint everything). */
    private void picked() {
        hexBox.setResponder(s -> {});                 // don't loop: writing the box must not re-set the colour
        hexBox.setValue(hex());
        hexBox.setResponder(this::typedHex);
        layout();
    }

    /** Bake the hue/saturation wheel once into a texture (full value); the Value bar dims it. */
    private static void makeWheel() {
        // The texture is registered under a static location, so it is baked once per game session
        // however often the screen opens.
        if (wheelMade) return;
        NativeImage img = new NativeImage(WHEEL_TEX, WHEEL_TEX, true);
        float c = WHEEL_TEX / 2f;
        for (int y = 0; y < WHEEL_TEX; y++) for (int x = 0; x < WHEEL_TEX; x++) {
            // The +0.5 samples each pixel's centre. With WHEEL_TEX 64 the centre is 32, so the
            // texture is symmetric.
            float dx = x + 0.5f - c, dy = y + 0.5f - c;
            // The normalised distance from the centre is used directly as saturation: grey in the
            // middle, full colour at the rim.
            float r = (float) Math.sqrt(dx * dx + dy * dy) / c;
            if (r > 1f) { img.setPixelRGBA(x, y, 0); continue; }          // outside the circle
            // atan2 gives -π..π. Dividing by 2π and wrapping with +1 % 1 maps it to 0..1, so
            // straight up (-π/2) becomes 0.75. Screen y grows downward, so hue runs clockwise.
            float h = (float) (((Math.atan2(dy, dx) / (2 * Math.PI)) + 1.0) % 1.0);
            img.setPixelRGBA(x, y, ClothingTextures.abgr(Mth.hsvToRgb(h, r, 1f)));
        }
        Minecraft.getInstance().getTextureManager().register(WHEEL_LOC, new DynamicTexture(img));
        wheelMade = true;
    }

    /** Hit-test the wheel and the Value bar, updating hue/sat/value and re-tinting the preview. */
    private boolean pick(double mx, double my, boolean wheel, boolean bar) {
        if (!custom) return false;
        float c = WHEEL / 2f;
        double dx = mx - (wheelX() + c), dy = my - (wheelY() + c);
        double r = Math.sqrt(dx * dx + dy * dy);
        // One pixel of slack lets a click on the rim count. Saturation is still capped at 1.
        if (wheel && r <= c + 1) {
            // This must use the same angle formula as the baked wheel and the cursor, or a click
            // would pick a hue other than the pixel under it.
            hue = (float) (((Math.atan2(dy, dx) / (2 * Math.PI)) + 1.0) % 1.0);
            sat = (float) Math.min(1.0, r / c);
            picked(); return true;
        }
        // The hit area reaches 2 pixels above and below the bar, which is why val is clamped. At
        // wheelY() - 2 the raw value would be about 1.04.
        if (bar && mx >= barX() && mx < barX() + 10 && my >= wheelY() - 2 && my <= wheelY() + WHEEL + 2) {
            val = Mth.clamp(1f - (float) (my - wheelY()) / WHEEL, 0f, 1f);
            picked(); return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Left and middle buttons pick colours. Other buttons fall through to the widgets.
        if (button == 0 || button == 2) {
            if (pick(mx, my, true, false)) { draggingWheel = true; return true; }
            if (pick(mx, my, false, true)) { draggingBar = true; return true; }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingWheel || draggingBar) {
            // Constrain the drag to the wheel, so dragging past the edge keeps the colour on the
            // rim at the cursor's angle.
            float c = WHEEL / 2f;
            if (draggingWheel) {
                double ox = mx - (wheelX() + c), oy = my - (wheelY() + c);
                double r = Math.sqrt(ox * ox + oy * oy);
                // Points past the rim are pulled back onto the circle along the same angle, so sat
                // stays 1 while the hue follows the cursor.
                if (r > c) { mx = wheelX() + c + ox / r * c; my = wheelY() + c + oy / r * c; }
                pick(mx, my, true, false);
            } else {
                // x is forced inside the bar and y clamped to its height, so dragging sideways off
                // the bar keeps changing value.
                pick(barX() + 1, Mth.clamp(my, wheelY(), wheelY() + WHEEL), false, true);
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Both drags end on any button release.
        draggingWheel = false; draggingBar = false;
        return super.mouseReleased(mx, my, button);
    }

    private void select(boolean female) {
        selectedFemale = female;
        updateButtons();
    }

    private void updateButtons() {
        // Before a choice both buttons are active and Confirm is not. Afterwards the chosen button
        // is greyed out.
        maleBtn.active = !Boolean.FALSE.equals(selectedFemale);
        femaleBtn.active = !Boolean.TRUE.equals(selectedFemale);
        confirmBtn.active = selectedFemale != null;
    }

    private void confirm() {
        if (selectedFemale == null) return;
        PacketDistributor.sendToServer(new GenderChoicePacket(selectedFemale));
        // If you customised your clothes, send that choice too.
        if (custom) ClothingClient.sendCustomize(true, color(), underwear);
        // The screen is closed with setScreen(null) because onClose() does nothing.
        if (minecraft != null) minecraft.setScreen(null);
    }

    // ---- single-panel layout: character column | action column ----------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.renderBackground(g, mouseX, mouseY, delta); // dim the world behind the panel
        int px = panelX(), py = panelY();
        g.fill(px, py, px + PANEL_W, py + PANEL_H, 0xCC111111);
        g.renderOutline(px, py, PANEL_W, PANEL_H, 0xFF666666);
        // faint divider between the two columns
        g.fill(px + MODEL_W, py + 6, px + MODEL_W + 1, py + PANEL_H - 6, 0xFF444444);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta); // buttons + widgets

        int px = panelX(), py = panelY();
        // Left column: your character (inventory-style, follows your cursor). It shows the body
        // you're already wearing; once you pick Male or Female here, it swaps live to that body.
        renderPreview(g, px + 4, py + 4, px + MODEL_W - 4, py + PANEL_H - 4, mouseX, mouseY);

        // Right column: text and the colour picker.
        int cx = px + MODEL_W + (PANEL_W - MODEL_W) / 2;
        g.drawCenteredString(font, "Choose Your Body Type", cx, py + 10, 0xFFFFAA);
        g.drawCenteredString(font, "This changes how your character", cx, py + 26, 0xAAAAAA);
        g.drawCenteredString(font, "looks as they gain weight.", cx, py + 37, 0xAAAAAA);
        String chosen = selectedFemale == null ? "Pick one to preview it."
                : "Selected: " + (selectedFemale ? "Female" : "Male");
        g.drawCenteredString(font, chosen, cx, py + 192, selectedFemale == null ? 0x777777 : 0xFFFFFF);
        if (custom) renderPicker(g);
        else g.drawCenteredString(font, "Tick to dress yourself in the wardrobe.", cx, py + 150, 0x777777);
        g.drawCenteredString(font, "You can't change this later.", cx, py + PANEL_H - 14, 0x777777);
    }

    /** The colour-wheel, Value bar and labels. */
    private void renderPicker(GuiGraphics g) {
        int x = wheelX(), y = wheelY();
        // The wheel itself (hue + saturation), dimmed by Value via the shader colour.
        g.setColor(val, val, val, 1f);
        g.blit(WHEEL_LOC, x, y, WHEEL, WHEEL, 0f, 0f, WHEEL_TEX, WHEEL_TEX, WHEEL_TEX, WHEEL_TEX);
        g.setColor(1f, 1f, 1f, 1f);
        // current-colour cursor
        float c = WHEEL / 2f;
        // This is the inverse of pick(): hue is the angle and sat is the fraction of the radius,
        // so the marker lands where the colour was picked.
        int mx = Math.round(x + c + (float) Math.cos(hue * 2 * Math.PI) * sat * c);
        int my = Math.round(y + c + (float) Math.sin(hue * 2 * Math.PI) * sat * c);
        g.renderOutline(mx - 2, my - 2, 5, 5, 0xFF000000);
        g.renderOutline(mx - 1, my - 1, 3, 3, 0xFFFFFFFF);

        // Value bar: full in the current hue/saturation at the top, fading to black at the base.
        int bx = barX();
        g.fillGradient(bx, y, bx + 10, y + WHEEL, 0xFF000000 | Mth.hsvToRgb(hue, sat, 1f), 0xFF000000);
        g.renderOutline(bx - 1, y - 1, 12, WHEEL + 2, 0xFF666666);
        // A val of 1 puts the cursor at the top and 0 at the base. A val of 0.5 sits 28 pixels
        // down.
        int by = y + Math.round((1f - val) * WHEEL);
        g.fill(bx - 2, by - 1, bx + 12, by + 1, 0xFFFFFFFF); // Value cursor

        // A swatch of the current colour beneath the hex box, with its own border.
        int sx = hexBox.getX();
        g.fill(sx, y + 24, sx + 70, y + 44, 0xFF000000 | color());
        g.renderOutline(sx, y + 24, 70, 20, 0xFF666666);
        // A "Skin colour" label under the swatch.
        g.drawString(font, "Skin colour", sx, y + 24 + 24, 0xAAAAAA);
    }

    /**
     * Draw the real player. The cached gender is forced to the selected body (so male/female
     * really do look different), and the preview Wardrobe is set to the custom look while
     * "Custom clothes" is ticked. Both are restored afterwards.
     */
    private void renderPreview(GuiGraphics g, int x1, int y1, int x2, int y2, int mouseX, int mouseY) {
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        // With no local player, nothing is drawn.
        if (player == null) return;
        int id = player.getId();
        boolean wasFemale = ClientWeightCache.isFemale(id);
        // Show the body you've picked; until you pick, show your current one.
        boolean showFemale = selectedFemale != null ? selectedFemale : wasFemale;
        // The cached gender is overwritten only for this draw, 2 when female and 1 otherwise.
        ClientWeightCache.setGender(id, showFemale ? 2 : 1);
        ClothingClient.preview = previewLook;          // null, or the custom colour look
        // finally restores the real gender and clears the preview even if rendering throws.
        try {
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    g, x1, y1, x2, y2, 60, 0.0625F, mouseX, mouseY, player);
        } finally {
            ClothingClient.preview = null;
            ClientWeightCache.setGender(id, wasFemale ? 2 : 1); // restore the real gender
        }
    }

    // Blocked — the player must make a choice to move on.
    @Override public boolean shouldCloseOnEsc() { return false; }
    /**
     * Left empty so no close request can dismiss the screen before a choice is confirmed.
     */
    @Override public void onClose() { }
    /**
     * The game is not paused while choosing.
     */
    @Override public boolean isPauseScreen() { return false; }
}
