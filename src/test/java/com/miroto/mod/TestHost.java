/*
 * Sets up the shared Launcher host for tests and drives it: it starts a new server with a freshly
 * joined player, runs console commands, ticks, and captures printed output. Each test calls fresh
 * (or chosen, which builds on it) first, because that step starts the server and resets the
 * client's screen and camera left over from earlier tests. output replaces System.out while one
 * action runs and always restores it, so command feedback and player messages can be searched as a
 * single string.
 */
package com.miroto.mod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import com.miroto.mod.network.GenderChoicePacket;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import standin.Launcher;

/** Boots the mod through the start, as the host does, and drives it. */
public final class TestHost {
    private TestHost() {}

    /**
     * The loaded mod with a fresh server: new levels, and the player Dev just joined under a new id
     * (so no per-player state carries over), with no screen open on the client.
     */
    public static Launcher fresh() {
        Launcher host = Launcher.get();
        // A new random UUID means any per-player data saved under an earlier test's id is never
        // found.
        host.startServer(UUID.randomUUID());
        Minecraft mc = Minecraft.getInstance();
        // Clears the client state a previous test may have left behind, so screen checks start
        // from nothing open and a first-person view.
        mc.screen = null;
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        return host;
    }

    /** As {@link #fresh()}, with Dev's body type already chosen, so the picker never opens. */
    public static Launcher chosen() {
        Launcher host = fresh();
        // Sends the choice through the normal client-to-server packet path, then closes whatever
        // screen the choice left, so tests start with no picker showing.
        PacketDistributor.sendToServer(new GenderChoicePacket(false));
        Minecraft.getInstance().setScreen(null);
        return host;
    }

    /** Runs a console command (permission 4); a command that does not parse fails the test. */
    public static void run(Launcher host, String command) {
        try {
            host.run(command);
        } catch (CommandSyntaxException e) {
            // Rethrows as an AssertionError so a command that fails to parse fails the test
            // instead of having to be declared by every caller.
            throw new AssertionError(e);
        }
    }

    /** Ticks the server (and client) n times. */
    public static void tick(Launcher host, int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    /** What the action prints to standard output (command feedback, messages to players). */
    public static String output(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush plus UTF-8 on both the write and the later toString make every printed line
        // come back intact in the returned string.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restoring in finally keeps the real stdout in place even if the action throws, so
            // later output is not lost into a discarded buffer.
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
