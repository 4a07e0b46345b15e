package com.miroto.mod.client;

import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.genie.Genie;
import com.miroto.mod.genie.GenieTalk;
import com.miroto.mod.genie.GenieTalkPacket;
import com.miroto.mod.genie.GenieWishPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** The genie's dialogue screen: the genie's speech and a menu of canned wishes. */
public class GenieScreen extends Screen {

    private final int genieId;
    private String text;
    private int wishes;
    private int shown;
    private GenieTalk.Wish picking;     // slider phase
    private int weight = 10;
    private GenieTalk.Wish confirming;  // yes/no phase for the one-way curse wishes
    private String beforeConfirm;
    private int muscle = 10;

    private GenieScreen(int genieId, String text, int wishes) {
        super(Component.literal("Genie"));
        this.genieId = genieId;
        this.text = text;
        this.wishes = wishes;
    }

    /** Client side of the talk packet: update a screen already open on this genie, or open a new one. */
    public static void onTalk(GenieTalkPacket p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GenieScreen gs && gs.genieId == p.entityId()) {
            gs.text = p.text();
            gs.wishes = p.wishes();
            gs.shown = 0;           // fresh typewriter for the new speech
            gs.picking = null;
            // Rebuilding picks the fat or fitness button set from the genie's current type.
            gs.rebuildWidgets();    // the menu follows the genie: fat list or fitness list
        } else if (p.open()) {
            mc.setScreen(new GenieScreen(p.entityId(), p.text(), p.wishes()));
        }
    }

    // labels for the genie's wish buttons
    private static final String[] LABELS = {
            "A feast!", "A snack that never ends", "Make me weight...",
            "The perfect body...", "A golden stomach", "Surprise me!"
    };
    // ...and for the fitness genie's
    private static final String[] FIT_LABELS = {
            "Trim me down...", "Bigger muscles...", "Sculpt me...",
            "Protein & gear", "Runner's high", "Surprise workout!"
    };
    private int nowWeight, nowMuscle;   // your weight/muscle when picking began; bounds for the sliders
    private static final int PANEL_H = 216;

    private boolean fitness() {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to the genie's lists when the entity is not in the client level.
        return mc.level != null && mc.level.getEntity(genieId) instanceof Genie g && g.fitness();
    }

    /** The wishes behind the six menu buttons, for this genie's type. */
    private GenieTalk.Wish[] wishList() {
        return fitness() ? GenieTalk.FIT_WISHES : GenieTalk.FAT_WISHES;
    }

    private boolean picksWeight() {
        return picking != null && picking != GenieTalk.Wish.MUSCLE;
    }

    private boolean picksMuscle() {
        return picking == GenieTalk.Wish.PERFECT_BODY || picking == GenieTalk.Wish.MUSCLE
                || picking == GenieTalk.Wish.SCULPT;
    }

    // Slider bounds: the fitness genie only lowers weight and raises muscle; the other genie
    // only raises weight and lowers muscle.
    private int weightMin() {
        // Bounds are re-read on every click, so a curse change during picking applies at the next
        // press. Example: a cursed player at the fitness genie at weight 30 can pick 21 to 30.
        return fitness() ? (cursedNow() ? WeightData.CURSE_FLOOR : 0) : nowWeight;     // cursed players can't go below 21
    }

    private int weightMax() {
        return fitness() ? nowWeight : (cursedNow() ? 40 : MiroTo.MAX_WEIGHT);
    }

    private int muscleMin() { return fitness() ? nowMuscle : 0; }

    private int muscleMax() { return fitness() ? 20 : nowMuscle; }

    /** Client copy of the local player's curse flag. */
    private boolean cursedNow() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && ClientBody.get(mc.player.getId()).cursed();
    }

    /** The menu panel is laid out around the portrait: x offsets are relative to this origin. */
    private int panelX() {
        return width / 2 - 150;
    }

    private int panelY() {
        return height / 2 - 108;
    }

    /** The one-way wish on offer for you right now: going past 20 at the genie once you reach 20,
     * or breaking the curse at the fitness genie while cursed. */
    private GenieTalk.Wish curseWish() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        boolean cursed = ClientBody.get(mc.player.getId()).cursed();
        if (fitness()) return cursed ? GenieTalk.Wish.UNDO_BEYOND : null;
        return !cursed && ClientWeightCache.get(mc.player.getId()) >= MiroTo.MAX_WEIGHT
                ? GenieTalk.Wish.BEYOND : null;
    }

    protected void init() {
        int x = panelX() + 112;
        int y = panelY() + 100;
        if (confirming != null) {
            addRenderableWidget(Button.builder(Component.literal("Yes, I'm sure"), b -> {
                // The phase is cleared before sending. The server's reply then rebuilds into the
                // normal menu rather than the yes/no pair.
                GenieTalk.Wish w = confirming;
                confirming = null;
                send(w.ordinal(), 0, 0);
            }).bounds(x, y, 92, 20).build());
            addRenderableWidget(Button.builder(Component.literal("No, wait!"), b -> {
                confirming = null;
                text = beforeConfirm;        // back to the menu prompt
                // Restoring the old speech shows it whole at once instead of typing it again.
                shown = text.length();
                rebuildWidgets();
            }).bounds(x + 95, y, 92, 20).build());
        } else if (picking == null) {
            String[] labels = fitness() ? FIT_LABELS : LABELS;
            for (int i = 0; i < labels.length; i++) {
                int idx = i;
                Button b = addRenderableWidget(Button.builder(Component.literal(labels[i]),
                        btn -> choose(idx)).bounds(x + (i % 2) * 95, y + (i / 2) * 24, 92, 20).build());
                b.active = wishes > 0;
            }
            GenieTalk.Wish cw = curseWish();
            if (cw != null) {
                String label = cw == GenieTalk.Wish.BEYOND
                        ? "Let me grow past 20..." : "Break the weight curse";
                Button b = addRenderableWidget(Button.builder(Component.literal(label),
                        btn -> confirm(cw)).bounds(x, y + 72, 187, 20).build());
                b.active = wishes > 0;
            }
        } else {
            if (picksWeight()) {
                addRenderableWidget(Button.builder(Component.literal("-"),
                        b -> weight = Math.max(weightMin(), weight - 1)).bounds(x, y, 20, 20).build());
                addRenderableWidget(Button.builder(Component.literal("+"),
                        b -> weight = Math.min(weightMax(), weight + 1)).bounds(x + 70, y, 20, 20).build());
            }
            if (picksMuscle()) {
                addRenderableWidget(Button.builder(Component.literal("-"),
                        b -> muscle = Math.max(muscleMin(), muscle - 1)).bounds(x + 95, y, 20, 20).build());
                addRenderableWidget(Button.builder(Component.literal("+"),
                        b -> muscle = Math.min(muscleMax(), muscle + 1)).bounds(x + 165, y, 20, 20).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Wish it!"),
                    b -> send(picking.ordinal(), weight, muscle)).bounds(x, y + 28, 92, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Never mind"), b -> {
                picking = null;
                rebuildWidgets();
            }).bounds(x + 95, y + 28, 92, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Leave"), b -> onClose())
                .bounds(panelX() + 300 - 52, panelY() + 4, 48, 16).build());
    }

    /** First tap on a one-way wish: replace the speech with an are-you-sure prompt and a yes/no pair. */
    private void confirm(GenieTalk.Wish w) {
        confirming = w;
        beforeConfirm = text;
        text = (w == GenieTalk.Wish.BEYOND)
                ? "Ooh. Are you SURE, darling? Once I lift your limit, you'll never weigh less than 21 again. "
                        + "Not by diet, not by sweat, not by anything. *mumbles* ...except maybe that red show-off... "
                        + "*frowns* Never mind her! Still want it?"
                : "Break the blob's curse? You'll be able to slim down below 21 again. "
                        + "No more excuses after this, champ. Ready?";
        shown = 0;          // typewriter the new dialogue
        rebuildWidgets();
    }

    private void choose(int index) {
        GenieTalk.Wish w = wishList()[index];
        // These wishes open the slider phase. Both sliders start at the player's current values,
        // so an unchanged wish changes nothing. The muscle cast truncates, e.g. 7.9 becomes 7.
        if (w == GenieTalk.Wish.INSTANT_WEIGHT || w == GenieTalk.Wish.PERFECT_BODY
                || w == GenieTalk.Wish.TRIM || w == GenieTalk.Wish.MUSCLE || w == GenieTalk.Wish.SCULPT) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                nowWeight = weight = ClientWeightCache.get(mc.player.getId());
                nowMuscle = muscle = (int) ClientBody.get(mc.player.getId()).muscle();
            }
            picking = w;
            rebuildWidgets();
        } else {
            send(w.ordinal(), 0, 0);
        }
    }

    private void send(int wish, int weight, int muscle) {
        PacketDistributor.sendToServer(new GenieWishPacket(genieId, wish, weight, muscle));
        picking = null;
        // Every Button is disabled, Leave included, until the reply's rebuild.
        for (var l : children()) {
            if (l instanceof Button b) b.active = false;  // one wish at a time; the reply rebuilds the menu
        }
    }

    public void tick() {
        // Two characters per tick: a 100-character speech takes 50 ticks.
        if (shown < text.length()) shown = Math.min(text.length(), shown + 2);
        // the genie is gone with the screen open: treat it like Leave
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(genieId) instanceof Genie)) onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.renderBackground(g, mouseX, mouseY, pt);
        int px = panelX();
        int py = panelY();
        boolean fit = fitness();
        g.fill(px, py, px + 300, py + PANEL_H, fit ? 0xf0102014 : 0xf0181030);     // the panel
        g.renderOutline(px, py, 300, PANEL_H, fit ? 0xffd8dce6 : 0xffe8c040);      // border
        // portrait frame with the genie standing on it
        g.fill(px + 4, py + 4, px + 106, py + PANEL_H - 4, fit ? 0xff1e4a28 : 0xff20305a);
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getEntity(genieId) instanceof Genie g2) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, px + 4, py + 6,
                    px + 106, py + PANEL_H - 6, 34, 0.1f, mouseX, mouseY, g2);
        }
        // right column: who's talking, the speech bubble, and the remaining wishes
        int tx = px + 112;
        int ty = py + 10;
        g.drawString(font, fit ? "The Fitness Genie" : "The Genie", tx, ty, fit ? 0xffd8dce6 : 0xffe8c040);
        // shown must stay within text.length(); every text change resets or caps it. Lines wrap at
        // 180 px, and only 7 are drawn: the last starts at py+84, just above the widgets at
        // py+100.
        List<FormattedCharSequence> lines = font.split(Component.literal(text.substring(0, shown)), 180);
        for (int i = 0; i < lines.size() && i < 7; i++) {
            g.drawString(font, lines.get(i), tx, ty + 14 + i * 10, 0xffefefff);
        }
        // the slider values between their -/+ buttons when picking
        if (picking != null) {
            int x = tx, y = py + 100;
            if (picksWeight()) {
                g.drawCenteredString(font, "Weight " + weight, x + 45, y + 6, 0xffffffff);
            }
            if (picksMuscle()) {
                g.drawCenteredString(font, "Muscle " + muscle, x + 140, y + 6, 0xffffffff);
            }
        }
        g.drawString(font, "Wishes left: " + wishes, tx, py + PANEL_H - 14, fit ? 0xffd8dce6 : 0xffe8c040);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean isPauseScreen() {
        // Not pausing keeps the world ticking, so the genie's animation and the presence check in
        // tick keep running.
        return false;
    }
}
