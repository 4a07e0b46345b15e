/*
 * Drives the mod's client screens with simulated mouse clicks and checks the state that results on
 * the server and the client. click finds a widget by the start of its label and presses at its
 * centre. clickAt first renders a frame with the mouse at the click point, then sends press and
 * release to the screen that was open. Screens are reached through an emote call, a packet, the
 * inventory's cake buttons, or using a block that has been placed in both levels. Each test starts
 * a fresh host and ends with the screen closed, either by the click itself or by onClose.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.VendingMachineBlock;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.event.BellyPillow;
import com.miroto.mod.event.Emotes;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.network.OpenGenderScreenPacket;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class ScreenJobsTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Clicks the open screen's widget whose label starts with the text, at its centre. */
    private static void click(String label) {
        // The first child widget whose label starts with the text; prefix matching lets "Preview"
        // match the button after it has changed to "Preview: Lv 10". A missing widget fails the
        // test with an AssertionError that names the label.
        AbstractWidget w = MC.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().startsWith(label))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no " + label));
        // Integer centre: a widget at x 100 with width 41 is clicked at 120.
        clickAt(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
    }

    private static void clickAt(int x, int y) {
        // Kept before clicking because the click may close or replace MC.screen; the release still
        // goes to the screen that took the press.
        Screen s = MC.screen;
        // One frame with the mouse at the click point is rendered into ClientJobsTest's recorder
        // before the press.
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, x, y);
        s.mouseClicked(x, y, 0);
        s.mouseReleased(x, y, 0);
    }

    /** Clicks the n-th cake button of the open inventory, where the frame placed it. */
    private static void clickButton(int n) {
        // A frame is rendered first so the cake buttons have their positions; n follows their
        // order among the screen's children.
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        AbstractWidget b = MC.screen.children().stream().filter(c -> c instanceof ClothingClient.CakeButton)
                .map(c -> (AbstractWidget) c).toList().get(n);
        // Five pixels in from the button's top-left corner.
        clickAt(b.getX() + 5, b.getY() + 5);
    }

    /** Puts the block in both the server's and the client's level, then uses it on the client. */
    private static void useOnClient(Launcher host, BlockPos pos, BlockState state) {
        // The block is set in both levels so the two sides agree, but only the client-side use is
        // called.
        host.server.overworld().setBlock(pos, state, 3);
        MC.level.setBlock(pos, state, 3);
        // The hit is at the block's centre on its top face, with no item in hand.
        state.useWithoutItem(MC.level, MC.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void emoteWheelPicksEmoteAndMood() {
        Launcher host = TestHost.fresh();
        TestHost.run(host, "weight set 20 Dev");
        // Past the emote rate limit left by earlier tests (Dev keeps its UUID across fresh servers).
        TestHost.tick(host, 100);
        // Wheel centre is the screen centre; slots sit on a circle of radius 86.
        EmoteScreen.open();
        int cx = MC.screen.width / 2, cy = MC.screen.height / 2;
        // Angle of the lie-down slot, its index times 2π over the emote count, measured clockwise
        // from the top: with 8 emotes, index 2 gives π/2, a point 86 pixels right of centre.
        double a = Emotes.LIE_DOWN * Math.PI * 2 / Emotes.ALL.size();
        // Y is subtracted because screen Y grows downward.
        clickAt(cx + (int) (86 * Math.sin(a)), cy - (int) (86 * Math.cos(a)));
        assertNull(MC.screen);
        // The click closes the wheel and the server now has the player lying down.
        assertTrue(BellyPillow.isLying(host.player));
    }

    @Test
    void bodyTypeScreenSendsChoice() {
        Launcher host = TestHost.fresh();
        PacketDistributor.sendToPlayer(host.player, new OpenGenderScreenPacket());
        assertInstanceOf(GenderSelectScreen.class, MC.screen);
        click("Confirm");   // inactive until a body type is picked
        assertInstanceOf(GenderSelectScreen.class, MC.screen);
        // Picking a body type activates Confirm, which sends the choice and closes the screen.
        click("Female");
        click("Confirm");
        assertNull(MC.screen);
        // The server's stored data and the client's cache both report the female body type.
        assertEquals(WeightData.Gender.FEMALE, WeightCapability.getWeightData(host.player).orElseThrow().getGender());
        assertTrue(ClientWeightCache.isFemale(MC.player.getId()));
    }

    @Test
    void inventoryButtonsOpenWardrobeAndBelly() {
        Launcher host = TestHost.fresh();
        TestHost.run(host, "weight set 20 Dev");
        // One server tick runs after the weight change before the inventory opens.
        TestHost.tick(host, 1);
        MC.setScreen(new InventoryScreen(MC.player));
        // Cake button 0 opens the wardrobe and button 1 the belly screen, each from a freshly
        // opened inventory.
        clickButton(0);
        assertInstanceOf(WardrobeScreen.class, MC.screen);
        click("Undies");
        MC.screen.onClose();
        MC.setScreen(new InventoryScreen(MC.player));
        clickButton(1);
        assertInstanceOf(BellyScreen.class, MC.screen);
        MC.screen.onClose();
    }

    @Test
    void mirrorVendingDanceScreens() {
        Launcher host = TestHost.fresh();
        TestHost.tick(host, 1);
        BlockPos at = host.player.blockPosition().north(2);
        // The mirror is used two blocks north of the player; the vending machine and dance pad are
        // placed to its east and west.
        useOnClient(host, at, WeightBlocks.MIRROR.get().defaultBlockState());
        assertInstanceOf(MirrorScreen.class, MC.screen);
        click("Preview");
        // Preview is still open, with its button relabelled to show level 10.
        assertTrue(MC.screen.children().stream().anyMatch(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().startsWith("Preview: Lv 10")));
        click("Done");
        assertNull(MC.screen);

        // Set lit before placing.
        BlockState vend = WeightBlocks.VENDING_MACHINE.get().defaultBlockState().setValue(VendingMachineBlock.LIT, true);
        useOnClient(host, at.east(2), vend);
        assertInstanceOf(VendingScreen.class, MC.screen);
        // The label is the first offer's emerald count followed by " emerald"; the server's reply
        // is captured from the output.
        String out = TestHost.output(() -> click(VendingMachineBlock.OFFERS.get(0).emeralds() + " emerald"));
        assertTrue(out.contains("Not enough emeralds"), out);
        MC.screen.onClose();

        BlockPos pad = at.west(3);
        useOnClient(host, pad, Gym.DANCE_PAD.get().defaultBlockState());
        assertInstanceOf(DanceSelectScreen.class, MC.screen);
        click("Random");
        assertNull(MC.screen);
        // Choosing a random dance closes the screen and switches the camera to third-person back.
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
    }
}
