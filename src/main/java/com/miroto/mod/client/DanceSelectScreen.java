/*
 * Builds a non-pausing song picker for the dance pad at the given block position, with one button
 * per song followed by a final "Random" button. Pressing any button closes the screen and asks
 * ClientGym to start a dance at that position with the button's index. Each frame it also looks up
 * the pad's block entity in the client level and prints each song's best name and score beside its
 * button.
 */
package com.miroto.mod.client;

import com.miroto.mod.gym.DancePadBlockEntity;
import com.miroto.mod.gym.DanceSongs;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The song picker plus current high scores. Song N starts with index N;
 * "Random" passes the song count itself as its index.
 */
public class DanceSelectScreen extends Screen {

    private final BlockPos pos;

    public DanceSelectScreen(BlockPos pos) {
        super(Component.literal("Dance Pad"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        int y = height / 2 - 50;
        // The loop runs to COUNT inclusive, so there is one more button than songs; row i sits at
        // y + i*24, so with COUNT = 3 the four buttons sit at offsets 0, 24, 48 and 72.
        for (int i = 0; i <= DanceSongs.COUNT; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int index = i;
            String label = i < DanceSongs.COUNT
                    ? DanceSongs.SONGS[i].name() + "  [" + DanceSongs.SONGS[i].difficulty() + "]"
                    : "Random";
            addRenderableWidget(Button.builder(Component.literal(label), b -> {
                onClose();
                ClientGym.startDance(pos, index);
            }).bounds(width / 2 - 100, y + i * 24, 200, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);
        g.drawCenteredString(font, "Pick a song", width / 2, height / 2 - 72, 0xFFFFAA);
        g.drawCenteredString(font, "Hit the arrows with your movement keys", width / 2,
                height / 2 - 62, 0x888888);
        // Scores only show when the block at pos is still a dance pad in the loaded client level;
        // otherwise the buttons render alone.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof DancePadBlockEntity pad) {
            for (int i = 0; i < DanceSongs.COUNT; i++) {
                // A null name marks a song with no high score, and the score is only read when a
                // name is set.
                String best = pad.bestName[i] == null ? "no high score yet"
                        : pad.bestName[i] + ": " + pad.bestScore[i];
                // Placed 6 px right of the 200 px button's edge (width/2 + 100) and 6 px below its
                // top (height/2 - 50 + i*24), so each score lines up with its song's row.
                g.drawString(font, best, width / 2 + 106, height / 2 - 44 + i * 24, 0xAAAAAA);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
