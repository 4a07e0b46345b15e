/*
 * Exercises combat that depends on weight on a fresh host: dodges only light players get, hip
 * checks and sprint charges, crush landings from a dive, a heavy player blocking a gap, and
 * critical hits scaled by weight. Weights are set with MovementJobsTest.weigh through the operator
 * command, pigs serve as targets, and client actions such as a dodge travel as PlayerActionPacket
 * through PacketDistributor. Most asserts compare exact health losses, so damage constants in the
 * combat code are pinned here.
 */
package com.miroto.mod.event;

import static com.miroto.mod.event.MovementJobsTest.fill;
import static com.miroto.mod.event.MovementJobsTest.pig;
import static com.miroto.mod.event.MovementJobsTest.weigh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Combat (dodge, hip check, charge, crush) and heft (gap blocking, heavy crit). */
class CombatJobsTest {

    @Test
    void lightPlayerDodgesAttacksButNotFalls() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        // At weight 3 a dodge is allowed; the later step to 6 shows the limit lies between the
        // two.
        weigh(host, "Dev", 3);
        Pig pig = pig(p.serverLevel(), 3, 64, 0);
        TestHost.tick(host, 1);
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.DODGE));
        float health = p.getHealth();
        // Within the dodge window a mob attack is refused outright, so hurt returns false.
        assertFalse(p.hurt(p.damageSources().mobAttack(pig), 2f));
        // Fall damage is never dodged, even inside the window.
        assertTrue(p.hurt(p.damageSources().fall(), 1f));
        TestHost.tick(host, 10);
        assertTrue(p.hurt(p.damageSources().mobAttack(pig), 2f));
        // The total loss is the 1 from the fall plus the 2 from the attack after the window
        // closed.
        assertEquals(health - 3f, p.getHealth());
        // Too heavy to dodge.
        weigh(host, "Dev", 6);
        // Forty idle ticks clear any earlier window before the heavier dodge attempt.
        TestHost.tick(host, 40);
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.DODGE));
        assertTrue(p.hurt(p.damageSources().mobAttack(pig), 1f));
        // A dodge late in one life does not shield the next, whose tick count starts again at 0.
        weigh(host, "Dev", 3);
        p.tickCount += 1000;
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.DODGE));
        // The respawned player is a new object, so the next hit has to land on it and not on the
        // old one.
        ServerPlayer next = host.server.getPlayerList().respawn(p, false);
        assertTrue(next.hurt(next.damageSources().mobAttack(pig), 1f));
    }

    @Test
    void hipCheckAfterSprintAndChargeThroughTheLane() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        // The dirt runs to z=8 so the sprint charge later in the test has ground ahead.
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 8);
        weigh(host, "Dev", 10);
        Pig side = pig(level, 2.2, 64, 0.5);
        p.setSprinting(true);
        // One sprint tick followed by one sneak tick is the input that triggers the hip check.
        TestHost.tick(host, 1);
        p.setSprinting(false);
        p.setShiftKeyDown(true);
        TestHost.tick(host, 1);
        p.setShiftKeyDown(false);
        // The pig to the side takes exactly 3.5.
        assertEquals(side.getMaxHealth() - 3.5f, side.getHealth());
        // The side pig is removed so it cannot catch the charge below.
        side.discard();

        // Forty ticks of sprinting, then whatever is ahead is plowed.
        p.setSprinting(true);
        // Forty ticks of continued sprinting announce the charge.
        String said = TestHost.output(() -> TestHost.tick(host, 40));
        assertTrue(said.contains("Full steam ahead!"), said);
        Pig ahead = pig(level, 0.5, 64, 2.0);
        TestHost.tick(host, 1);
        // A pig placed in the path takes exactly 6 and is thrown upward faster than 0.3.
        assertEquals(ahead.getMaxHealth() - 6f, ahead.getHealth());
        assertTrue(ahead.getDeltaMovement().y > 0.3);

        // Charging into a two-high wall: bonk.
        ahead.discard();
        // Two blocks stacked at z=1 make a wall as tall as the player, in the charge's path.
        level.setBlockAndUpdate(new BlockPos(0, 64, 1), Blocks.STONE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 65, 1), Blocks.STONE_BRICKS.defaultBlockState());
        // The sprint is still held; the hit into the wall stuns the player and ends the sprint.
        said = TestHost.output(() -> TestHost.tick(host, 41));
        assertTrue(said.contains("*BONK*"), said);
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
        assertFalse(p.isSprinting());
    }

    @Test
    void crushLandsOnEverythingBelowAndSoftensTheFall() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 15);
        // At weight 15 the player starts six blocks above where the floor will be, with nothing
        // below yet.
        p.setPos(0.5, 70, 0.5);
        TestHost.tick(host, 2);
        p.setShiftKeyDown(true);
        TestHost.tick(host, 1);
        // One sneaking tick in the air sets downward speed to exactly -1.1, the crush dive.
        assertEquals(-1.1, p.getDeltaMovement().y, 1e-9);
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        // Both pigs are within reach on opposite sides, and the crush must hit each of them.
        Pig a = pig(level, 1.2, 64, 0.5);
        Pig b = pig(level, -0.2, 64, 0.5);
        float health = p.getHealth();
        p.setPos(0.5, 64, 0.5);
        TestHost.tick(host, 1);
        // Each pig takes the same 10, so the damage does not split between targets.
        assertEquals(a.getMaxHealth() - 10f, a.getHealth());
        assertEquals(b.getMaxHealth() - 10f, b.getHealth());
        // Six blocks would cost 3; a crush takes a quarter, rounded up.
        assertEquals(health - 1f, p.getHealth());
    }

    @Test
    void heavyBlockerHoldsAGapAndLightPlayersCrawl() {
        Launcher host = TestHost.fresh();
        ServerPlayer dev = host.player;
        ServerLevel level = dev.serverLevel();
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        // Walls at x=-1 and x=1, two high, leave a one-block opening at x=0 on the z=0 line.
        for (int y = 64; y <= 65; y++) {
            level.setBlockAndUpdate(new BlockPos(-1, y, 0), Blocks.STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(1, y, 0), Blocks.STONE_BRICKS.defaultBlockState());
        }
        weigh(host, "Dev", 18);
        // Tiny joins after the weigh call.
        ServerPlayer tiny = host.join("Tiny");
        tiny.setPos(0.5, 64, 1.6);
        Pig pig = pig(level, 0.5, 64, -0.9);
        TestHost.tick(host, 2);
        // The pig on the far side of the gap is pushed back along -z faster than 0.3.
        assertTrue(pig.getDeltaMovement().z < -0.3, "" + pig.getDeltaMovement());
        // A light player at the blocker is forced to crawl, which uses the swimming pose.
        assertEquals(Pose.SWIMMING, tiny.getForcedPose());
        tiny.setPos(0.5, 64, 3.5);
        // After stepping away and waiting 21 ticks, the forced pose is cleared.
        TestHost.tick(host, 21);
        assertNull(tiny.getForcedPose());
    }

    @Test
    void heavyCritHitsHarderAfterAFall() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 20);
        // The pig is at y=60 with no floor set up; the player is expected to be airborne but not
        // yet falling.
        Pig pig = pig(level, 1.5, 60, 0.5);
        // Standing (in the air, but not falling): a plain hit.
        TestHost.tick(host, 1);
        // The base attack damage is read from the attribute, so the expected numbers follow any
        // change to it.
        float hit = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float before = pig.getHealth();
        p.attack(pig);
        assertEquals(before - hit, pig.getHealth(), 1e-4);
        // After a 3-block drop: 1.5 + 0.5 for the full weight bonus.
        p.setPos(p.getX(), p.getY() - 3, p.getZ());
        TestHost.tick(host, 1);
        before = pig.getHealth();
        p.attack(pig);
        // At weight 20 the multiplier is 2, the vanilla 1.5 plus 0.5.
        assertEquals(before - hit * 2f, pig.getHealth(), 1e-4);
        // Lean players keep the plain 1.5 crit.
        weigh(host, "Dev", 0);
        p.setPos(p.getX(), p.getY() - 3, p.getZ());
        TestHost.tick(host, 1);
        hit = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        before = pig.getHealth();
        p.attack(pig);
        // At weight 0 only the plain 1.5 applies; the attribute is read again in case the weight
        // changed it.
        assertEquals(before - hit * 1.5f, pig.getHealth(), 1e-4);
    }
}
