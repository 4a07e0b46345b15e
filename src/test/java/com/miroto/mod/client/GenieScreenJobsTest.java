/*
 * Drives the genie screen through its widgets the way a player would. A lamp is used on the server
 * to open the screen, and the genie is mirrored onto the client so that its later removal can
 * close the screen. Each click first renders a frame so the widgets hold the positions they were
 * drawn at, then presses and releases mouse button 0 at the centre of the first widget whose label
 * matches. The test walks the weight slider, cancels, then wishes, and checks the level the server
 * holds.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.genie.Genie;
import com.miroto.mod.genie.GenieContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class GenieScreenJobsTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Clicks the open screen's first widget with the label, at its centre, where the last frame drew it. */
    private static void click(String label) {
        // A frame first, so the widgets have the positions the screen last laid out.
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        AbstractWidget w = MC.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().equals(label))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no " + label));
        int x = w.getX() + w.getWidth() / 2, y = w.getY() + w.getHeight() / 2;
        // Kept in a local because the press may replace or clear MC.screen before the release is
        // sent.
        var screen = MC.screen;
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /**
     * Counts only Button children; the slider view and the menu differ in this count.
     */
    private static long buttons() {
        return MC.screen.children().stream().filter(c -> c instanceof Button).count();
    }

    @Test
    void genieScreenButtonsSendTheWish() {
        Launcher host = GymClientJobsTest.boot(10);
        ServerPlayer p = host.player;
        BlockPos lamp = p.blockPosition().offset(2, 0, 0);
        p.serverLevel().setBlock(lamp, GenieContent.LAMP.get().defaultBlockState(), 3);
        // An empty hand on the lamp block opens the genie screen on the client.
        GymClientJobsTest.use(p, lamp, ItemStack.EMPTY, 0f);
        assertInstanceOf(GenieScreen.class, MC.screen);
        Genie genie = p.serverLevel().getEntitiesOfClass(Genie.class, new AABB(lamp).inflate(3)).get(0);
        // Copied onto the client with the same id; discarding this copy later is what closes the
        // screen.
        Entity copy = GymClientJobsTest.mirror(genie);
        assertEquals(7, buttons()); // six wishes and Leave

        // The weight wish opens the slider: it starts at the current level and only goes up at this genie.
        click("Make me weight...");
        // From level 10, - changes nothing and two + reach 12, so the slider shows Weight 12.
        click("-");
        click("+");
        click("+");
        assertTrue(ClientJobsTest.frame().text.contains("Weight 12"));
        click("Never mind");
        assertEquals(7, buttons());
        click("Make me weight...");
        click("+");
        click("+");
        click("+");
        click("Wish it!");
        // Three + from 10 give 13, which the server now holds, and the genie screen stays open.
        assertEquals(13, WeightCapability.getWeightLevel(p));
        assertInstanceOf(GenieScreen.class, MC.screen);

        // Talking to the genie again brings the menu back; Leave closes it, and so does the genie leaving.
        GymClientJobsTest.use(p, lamp, ItemStack.EMPTY, 0f);
        // Every button of the menu that reopens is active.
        assertTrue(MC.screen.children().stream().allMatch(c -> !(c instanceof Button b) || b.active));
        click("Leave");
        assertNull(MC.screen);
        GymClientJobsTest.use(p, lamp, ItemStack.EMPTY, 0f);
        assertInstanceOf(GenieScreen.class, MC.screen);
        // Removing the client copy closes the screen on the next tick.
        copy.discard();
        TestHost.tick(host, 1);
        assertNull(MC.screen);
        assertFalse(copy.isAlive());
    }
}
