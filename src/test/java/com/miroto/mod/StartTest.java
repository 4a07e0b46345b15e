/*
 * Checks that a console command typed into the host reaches the mod: a valid weight command prints
 * its feedback and changes the player's stored level, and an out-of-range one is refused.
 */
package com.miroto.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.capability.WeightCapability;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class StartTest {
    @Test
    void consoleCommandsReachTheMod() throws Exception {
        Launcher host = TestHost.fresh();
        String out = TestHost.output(() -> TestHost.run(host, "weight set 12 Dev"));
        assertTrue(out.contains("Set weight to 12 for Dev."), out);
        assertEquals(12, WeightCapability.getWeightLevel(host.player));
        // Calling host.run directly, not TestHost.run, lets the CommandSyntaxException escape
        // unwrapped, so assertThrows can see that 99 is rejected.
        assertThrows(CommandSyntaxException.class, () -> host.run("weight set 99 Dev"));
    }
}
