/*
 * Drives the dream feature through the weight commands and the sleep path. sleeper gives the
 * player a real state worth restoring: weight 16, five bread in slot 3, and popped, sweaty, zipped
 * jeans. A dream swaps that state for a dream one in Dream.DIMENSION. Every exit (the wake
 * command, death, the timer running out, logging out) must put the real state back. Results are
 * read both from captured text output and from packets recorded on the player's connection.
 */
package com.miroto.mod.dream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.CustomizePacket;
import com.miroto.mod.clothing.Wardrobe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class DreamJobsTest {
    private static String run(Launcher host, String command) {
        // Runs a command on the host and returns whatever it printed.
        return TestHost.output(() -> TestHost.run(host, command));
    }

    /** A dreamer-to-be: weight 16, a loaf in the pockets, popped jeans on, survival mode. */
    private static ServerPlayer sleeper(Launcher host) {
        ServerPlayer sp = host.player;
        run(host, "weight body male Dev");
        run(host, "weight set 16 Dev");
        sp.setGameMode(GameType.SURVIVAL);
        sp.getInventory().setItem(3, new ItemStack(Items.BREAD, 5));
        // Sends the customization through the packet path before any clothes are placed on the
        // player.
        PacketDistributor.sendToServer(new CustomizePacket(true, 0x102030, Wardrobe.UNDERWEAR[0], new byte[0], new byte[0]));
        ItemStack jeans = new ItemStack(Clothing.PANTS.get());
        // Popped, sweat 50 and zipped together let the test tell which wear fields survive the
        // dream and which come back afterwards.
        jeans.set(Clothing.WEAR.get(), ClothingWear.NONE.withPopped().withSweat(50).withZipped(true));
        // Copies the slot list, replaces the entry at the pants ordinal and writes it back with
        // withSlots. The list is indexed by ClothingSlot ordinal.
        List<ItemStack> slots = new ArrayList<>(Clothing.get(sp).slots());
        slots.set(ClothingSlot.PANTS.ordinal(), jeans);
        Clothing.set(sp, Clothing.get(sp).withSlots(slots));
        return sp;
    }

    private static String subtitle(ServerPlayer sp) {
        // Walks the sent packets from newest to oldest, so the latest subtitle wins. Returns null
        // when no subtitle was sent.
        for (int i = sp.connection.sentPackets().size() - 1; i >= 0; i--)
            if (sp.connection.sentPackets().get(i) instanceof ClientboundSetSubtitleTextPacket p) return p.text().getString();
        return null;
    }

    @Test
    void dreamCommandEntersTheLabyrinthProtectsAndWakesRestored() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = sleeper(host);
        // The position is saved so the wake can be checked against it. The 1e-9 tolerance demands
        // an exact return.
        double x = sp.getX(), y = sp.getY(), z = sp.getZ();

        assertTrue(run(host, "weight dream labyrinth Dev").contains("Started the labyrinth dream for Dev"));
        assertTrue(Dream.dreaming(sp));
        assertEquals(Dream.DIMENSION, sp.level().dimension());
        assertEquals(GameType.ADVENTURE, sp.gameMode.getGameModeForPlayer());
        // In the dream the weight is 0, the bread is taken away and the mode is adventure.
        assertEquals(0, WeightCapability.getWeightLevel(sp));
        assertTrue(sp.getInventory().getItem(3).isEmpty());
        // Dream clothes keep only zip, elastic and size.
        assertEquals(ClothingWear.NONE.withZipped(true), ClothingWear.of(Clothing.get(sp).get(ClothingSlot.PANTS)));
        assertTrue(sp.connection.sentPackets().stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t
                && t.text().getString().equals(Dream.Kind.LABYRINTH.title)));
        assertEquals(Dream.Kind.LABYRINTH.hint, subtitle(sp));
        // The maze is built around the spawn.
        assertFalse(sp.level().getBlockState(sp.blockPosition().below()).isAir());
        // A second entry is refused.
        run(host, "weight dream castle Dev");
        // The refusal is shown by the castle's jump boost never appearing.
        assertFalse(sp.hasEffect(MobEffects.JUMP));

        // The loop: a level every three seconds, the timer on the action bar.
        String out = TestHost.output(() -> TestHost.tick(host, 60));
        assertTrue(out.contains(Dream.Kind.LABYRINTH.title + "  -  2:29"), out);
        assertEquals(1, WeightCapability.getWeightLevel(sp));

        // Dreamers are not hurt, and dying wakes them instead.
        float health = sp.getHealth();
        // hurt returns false and health is unchanged.
        assertFalse(sp.hurt(sp.damageSources().generic(), 5));
        assertEquals(health, sp.getHealth());
        assertTrue(run(host, "weight info Dev").contains("Dreaming"));

        // Waking restores position, survival mode, weight 16, five bread and the popped jeans, and
        // clears the dreaming flag in the weight data.
        assertTrue(run(host, "weight dream wake Dev").contains("Woke for Dev"));
        assertFalse(Dream.dreaming(sp));
        assertEquals("You wake up.", subtitle(sp));
        assertEquals(Level.OVERWORLD, sp.level().dimension());
        assertEquals(x, sp.getX(), 1e-9);
        assertEquals(y, sp.getY(), 1e-9);
        assertEquals(z, sp.getZ(), 1e-9);
        assertEquals(GameType.SURVIVAL, sp.gameMode.getGameModeForPlayer());
        assertEquals(16, WeightCapability.getWeightLevel(sp));
        assertEquals(5, sp.getInventory().getItem(3).getCount());
        assertTrue(ClothingWear.of(Clothing.get(sp).get(ClothingSlot.PANTS)).popped());
        assertFalse(WeightCapability.getWeightData(sp).orElseThrow().dreaming);
        // Now hurt as usual.
        assertTrue(sp.hurt(sp.damageSources().generic(), 5));
    }

    @Test
    void heavySleepersDreamAndArenasRunTheirCourse() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = sleeper(host);
        BlockPos bed = sp.blockPosition();
        run(host, "weight set 18 Dev");
        // A fifth of heavy sleepers dream, twenty ticks into sleep.
        for (int night = 0; night < 80 && !Dream.dreaming(sp); night++) {
            sp.startSleeping(bed);
            TestHost.tick(host, 21);
            if (sp.isSleeping()) sp.stopSleepInBed(true, true);
            TestHost.tick(host, 1);
        }
        assertTrue(Dream.dreaming(sp));
        assertFalse(sp.isSleeping());
        // Woken at once (timer 0), which ServerPlayerMixin lets through without asking
        // BedStruggleHandler.tryToGetUp, so a sleeper of 18 is not held stuck in bed.
        assertEquals(0, sp.getSleepTimer());
        // The stuck-in-bed advancement is not granted on the way out.
        assertFalse(sp.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("miroto", "stuck_bed")));
        run(host, "weight dream wake Dev");
        // Below weight 15 nobody dreams.
        run(host, "weight set 14 Dev");
        // Thirty nights at weight 14, none of which may start a dream.
        for (int night = 0; night < 30; night++) {
            sp.startSleeping(bed);
            TestHost.tick(host, 21);
            sp.stopSleepInBed(true, true);
        }
        assertFalse(Dream.dreaming(sp));

        // Castle: weight 12 and a jump boost; death wakes silently and heals.
        run(host, "weight dream castle Dev");
        // The castle sets weight 12 whatever the real weight, which is 14.
        assertEquals(12, WeightCapability.getWeightLevel(sp));
        assertTrue(sp.hasEffect(MobEffects.JUMP));
        // Death ends the dream: the jump boost goes, health is full and the real weight of 14 is
        // back.
        sp.die(sp.damageSources().generic());
        assertFalse(Dream.dreaming(sp));
        assertFalse(sp.hasEffect(MobEffects.JUMP));
        assertEquals(sp.getMaxHealth(), sp.getHealth());
        assertEquals(14, WeightCapability.getWeightLevel(sp));

        // Buffet: hungry, food rains on the tables, and the run ends blissfully full.
        run(host, "weight dream buffet Dev");
        // The buffet starts the dreamer at food level 4.
        assertEquals(4, sp.getFoodData().getFoodLevel());
        TestHost.tick(host, 90);
        // After 90 ticks at least one item entity lies within 40 blocks. The remaining
        // BUFFET.ticks - 90 ticks then run the dream to its end.
        assertFalse(sp.serverLevel().getEntitiesOfClass(ItemEntity.class, sp.getBoundingBox().inflate(40)).isEmpty());
        TestHost.tick(host, Dream.Kind.BUFFET.ticks - 90);
        assertFalse(Dream.dreaming(sp));
        assertEquals("You wake up, blissfully full of dream food.", subtitle(sp));
        assertEquals(Level.OVERWORLD, sp.level().dimension());

        // Logging out mid-dream restores the real state first.
        run(host, "weight dream labyrinth Dev");
        // Removing the player from the player list is the logout. The weight is read straight from
        // the stored data.
        host.server.getPlayerList().remove(sp);
        assertFalse(Dream.dreaming(sp));
        assertEquals(5, sp.getInventory().getItem(3).getCount());
        assertEquals(14, WeightCapability.getWeightData(sp).orElseThrow().getWeightLevel());
    }
}
