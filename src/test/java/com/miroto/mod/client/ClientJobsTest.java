/*
 * Client tests of the HUD and of key handling, with a fresh host server and the client player in
 * one process. Recorder takes the place of the GUI target for one renderFrame call, so the drawn
 * text and the count of filled rectangles can be checked afterwards. frame() wraps that call, and
 * press() queues a key click that the next host tick consumes. Each test sets state on the server
 * by command or capability, ticks so it reaches the client, then reads client state or the
 * recorded frame.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.event.BodyHandler;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class ClientJobsTest {
    /** A GUI target that remembers the text drawn and the number of filled rectangles. */
    static final class Recorder extends GuiGraphics {
        /**
         * Every string passed to drawString, in draw order; tests look them up with contains.
         */
        final List<String> text = new ArrayList<>();
        int fills;

        Recorder() {
            super(Minecraft.getInstance());
        }

        @Override
        public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
            text.add(s);
            return super.drawString(font, s, x, y, color, shadow);
        }

        /**
         * Counts without calling super, so rectangles are tallied but never drawn; the stamina
         * check compares these counts between two frames.
         */
        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            fills++;
        }
    }

    /**
     * Renders one whole client frame at partial tick 0 into a new Recorder, so whatever the HUD or
     * the open screen draws can be inspected.
     */
    static Recorder frame() {
        Recorder g = new Recorder();
        Minecraft.getInstance().renderFrame(g, 0f, 0, 0);
        return g;
    }


    /**
     * Registers one click on the mapping bound to this key code; nothing reacts until a client
     * tick runs, so every call here is followed by a host tick.
     */
    static void press(int key) {
        InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(key);
        KeyMapping.click(k);
    }

    @Test
    void hudShowsWeightPanelButtonsAndStamina() {
        Launcher host = TestHost.fresh();
        Minecraft mc = Minecraft.getInstance();
        TestHost.run(host, "weight set 12 Dev");
        TestHost.tick(host, 1);
        // One tick is enough for the weight set by command to reach the client cache under the
        // player's entity id.
        assertEquals(12, ClientWeightCache.get(mc.player.getId()));
        assertTrue(frame().text.contains("12"));

        // Sprinting drains stamina; the server syncs it and the gauge shows above the food bar.
        Recorder before = frame();
        host.player.setSprinting(true);
        TestHost.tick(host, 20);
        // The gauge counts as shown when there are at least four more rectangles than in the frame
        // drawn before sprinting.
        assertTrue(frame().fills >= before.fills + 4);

        // The inventory: weight panel on its left, wardrobe and belly buttons.
        mc.setScreen(new InventoryScreen(mc.player));
        Recorder g = frame();
        assertTrue(g.text.contains("Level 12 / 20"), g.text.toString());
        assertTrue(g.text.contains("Weight"));
        long buttons = mc.screen.children().stream().filter(c -> c instanceof ClothingClient.CakeButton).count();
        assertEquals(2, buttons);
        mc.setScreen(null);
    }

    @Test
    void keysBurpEmotesBrace() {
        Launcher host = TestHost.fresh();
        Minecraft mc = Minecraft.getInstance();
        // Too light: B only says so.
        press(InputConstants.KEY_B);
        String out = TestHost.output(() -> TestHost.tick(host, 1));
        assertTrue(out.contains("You need to be heavier to burp"), out);

        TestHost.run(host, "weight set 18 Dev");
        TestHost.tick(host, 1);
        // A meal is marked at the overworld's current game time just before the burp key; a last
        // burp tick above 0 then shows the burp was recorded.
        WeightCapability.getWeightData(host.player).orElseThrow().setLastAteTick(host.server.overworld().getGameTime());
        press(InputConstants.KEY_B);
        TestHost.tick(host, 1);
        assertTrue(WeightCapability.getWeightData(host.player).orElseThrow().getLastBurpTick() > 0);

        press(InputConstants.KEY_G);
        TestHost.tick(host, 1);
        assertInstanceOf(EmoteScreen.class, mc.screen);
        mc.setScreen(null);

        // Brace: sneak and hold use with an empty hand for three ticks.
        mc.options.keyShift.setDown(true);
        mc.options.keyUse.setDown(true);
        TestHost.tick(host, 3);
        assertTrue(BodyHandler.isBracing(host.player));
        // Letting go of use ends the brace after one tick, even with sneak still held.
        mc.options.keyUse.setDown(false);
        TestHost.tick(host, 1);
        assertFalse(BodyHandler.isBracing(host.player));
        mc.options.keyShift.setDown(false);
        TestHost.tick(host, 1);
        // Releasing sneak as well leaves no screen open.
        assertNull(mc.screen);
    }
}
