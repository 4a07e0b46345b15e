/*
 * Shows a panel whose left box renders the local player turned to face the viewer, turned by a
 * drag-controlled yaw and sized by a scroll-controlled zoom; the right column shows weight level,
 * pounds and body type read from ClientWeightCache. Moving the slider switches on previewing, and
 * only then is the preview level written into the cache's preview fields, just for the duration of
 * the entity render and cleared straight after. The reset button rebuilds the widgets, which
 * reloads the real weight into the slider. The game keeps running while it is open.
 */
package com.miroto.mod.client;

import com.mojang.math.Axis;
import com.miroto.mod.block.ScaleBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A mirror showing a rotatable, zoomable render of the local player, with the current weight
 * and a slider to preview how other weight levels would look.
 */
@OnlyIn(Dist.CLIENT)
public class MirrorScreen extends Screen {
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 190;
    private static final int VIEW_W = 160;

    /**
     * With the pose using yaw - 180, the starting 200 shows the player turned 20 degrees from
     * straight-on; zoom is the render scale, kept within 35..130 by scrolling.
     */
    private float yaw = 200f;
    private float zoom = 60f;
    /** Weight level shown in the reflection while previewing. */
    private int previewWeight;
    private boolean previewing;

    public static void open() {
        Minecraft.getInstance().setScreen(new MirrorScreen());
    }

    public MirrorScreen() {
        super(Component.literal("Mirror"));
    }

    /**
     * Top-left corner of the centred panel, recomputed from the current screen size on each call,
     * so layout follows resizes.
     */
    private int px() { return (width - PANEL_W) / 2; }
    private int py() { return (height - PANEL_H) / 2; }

    @Override
    protected void init() {
        LocalPlayer player = minecraft.player;
        // The slider starts at the player's real level, or 0 when there is no player.
        previewWeight = player == null ? 0 : ClientWeightCache.get(player.getId());
        int x = px() + VIEW_W + 10;

        // Slider value runs 0..1 for levels 0..20, so level 7 starts at 0.35.
        addRenderableWidget(new AbstractSliderButton(x, py() + 112, 120, 20, Component.empty(),
                previewWeight / 20.0) {
            {
                // Instance initializer sets the first label from the starting previewWeight before
                // any drag.
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                setMessage(Component.literal("Preview: Lv " + previewWeight));
            }

            @Override
            protected void applyValue() {
                // Rounds to the nearest level, e.g. value 0.36 gives 7.2 and becomes 7; previewing
                // turns on only once the slider has moved.
                previewWeight = (int) Math.round(value * 20.0);
                previewing = true;
            }
        });
        // Rebuilding runs init() again, which reloads previewWeight from the cache and puts a
        // fresh slider at the real level.
        addRenderableWidget(Button.builder(Component.literal("Reset preview"), b -> {
            previewing = false;
            rebuildWidgets();
        }).bounds(x, py() + 136, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"),
                b -> onClose()).bounds(x, py() + PANEL_H - 28, 120, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        int x = px();
        int y = py();
        // ARGB colours; the 0xCC alpha leaves the panel partly see-through.
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xCC111111);
        g.renderOutline(x, y, PANEL_W, PANEL_H, 0xFF666666);
        // The glass.
        g.fillGradient(x + 6, y + 6, x + VIEW_W, y + PANEL_H - 6, 0xFF3A4450, 0xFF242A31);
        g.renderOutline(x + 5, y + 5, VIEW_W - 4, PANEL_H - 10, 0xFF8A6A44);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        int x = px();
        int y = py();
        renderReflection(g, player, x + 6, y + 6, x + VIEW_W, y + PANEL_H - 6);

        int real = ClientWeightCache.get(player.getId());
        // The preview level only affects the extra lines below; the main weight lines always show
        // the real level.
        int shown = previewing ? previewWeight : real;
        int tx = px() + VIEW_W + 10;
        g.drawString(font, "Mirror", tx, y + 10, 0xFFFFAA);
        g.drawString(font, "Weight: Lv " + real + " / 20", tx, y + 30, 0xDDDDDD);
        g.drawString(font, "About " + ScaleBlockEntity.pounds(real) + " lbs", tx, y + 44, 0xDDDDDD);
        g.drawString(font, "Body type: " + (ClientWeightCache.isFemale(player.getId()) ? "Female" : "Male"),
                tx, y + 58, 0xDDDDDD);
        // Preview lines appear only while previewing and when the previewed level differs from the
        // real one.
        if (previewing && shown != real) {
            g.drawString(font, "Previewing Lv " + shown, tx, y + 80, 0x88CCFF);
            g.drawString(font, "(" + ScaleBlockEntity.pounds(shown) + " lbs)", tx, y + 92, 0x88CCFF);
        }
        // The 0x99 alpha dims the hint and false turns off the text shadow.
        g.drawString(font, "Drag to turn, scroll to zoom", x + 10, y + PANEL_H - 16, 0x99AAAAAA, false);
    }

    /**
     * Draws the local player facing the viewer inside the given box. The player's rotations are
     * overridden for the render and restored afterwards; while previewing, the preview weight is
     * handed to the cache for this player only during the render.
     */
    private void renderReflection(GuiGraphics g, LocalPlayer player, int x1, int y1, int x2, int y2) {
        // Both the current and previous-tick (O) rotations are saved and overridden, because the
        // render blends between them and would otherwise drift back toward the real facing.
        float savedBody = player.yBodyRot;
        float savedBodyO = player.yBodyRotO;
        float savedYRot = player.getYRot();
        float savedYRotO = player.yRotO;
        float savedXRot = player.getXRot();
        float savedXRotO = player.xRotO;
        float savedHead = player.yHeadRot;
        float savedHeadO = player.yHeadRotO;
        int id = player.getId();
        // The cache is touched only while previewing; in the finally block previewId is set back
        // to Integer.MIN_VALUE either way.
        if (previewing) {
            ClientWeightCache.previewWeight = previewWeight;
            ClientWeightCache.previewId = id;
        }
        // 180 degrees on body, yaw and head turns the player toward the viewer; pitch 0 levels the
        // head.
        player.yBodyRotO = 180f;
        player.yBodyRot = 180f;
        player.setYRot(180f);
        player.yRotO = 180f;
        player.setXRot(0f);
        player.xRotO = 0f;
        player.yHeadRotO = 180f;
        player.yHeadRot = 180f;
        // Scissor clips the render to the glass so a large zoom cannot spill over the panel.
        g.enableScissor(x1, y1, x2, y2);
        try {
            // A 180-degree Z rotation turns the model upright, then the drag yaw is applied
            // relative to the 180-degree base.
            Quaternionf pose = Axis.ZP.rotationDegrees(180f).mul(Axis.YP.rotationDegrees(yaw - 180f));
            float cx = (x1 + x2) / 2f;
            float cy = (y1 + y2) / 2f;
            // Centre the render on the middle of the player's bounding box.
            Vector3f centre = new Vector3f(0f, player.getBbHeight() / 2f, 0f);
            InventoryScreen.renderEntityInInventory(g, cx, cy, zoom, centre, pose, null, player);
        } finally {
            g.disableScissor();
            ClientWeightCache.previewId = Integer.MIN_VALUE;
            player.yBodyRot = savedBody;
            player.yBodyRotO = savedBodyO;
            player.setYRot(savedYRot);
            player.yRotO = savedYRotO;
            player.setXRot(savedXRot);
            player.xRotO = savedXRotO;
            player.yHeadRot = savedHead;
            player.yHeadRotO = savedHeadO;
        }
    }

    /**
     * The hit area spans VIEW_W from the panel's left edge and the full panel height, slightly
     * larger than the drawn glass.
     */
    private boolean inView(double mx, double my) {
        return mx >= px() && mx < px() + VIEW_W && my >= py() && my < py() + PANEL_H;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && inView(mx, my)) {
            // 1.5 degrees of turn per pixel dragged horizontally; yaw is left unwrapped.
            yaw += (float) dx * 1.5f;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (inView(mx, my)) {
            // Each scroll step changes zoom by 6, clamped to 35..130; for example, three steps up
            // from 60 give 78.
            zoom = Mth.clamp(zoom + (float) sy * 6f, 35f, 130f);
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
