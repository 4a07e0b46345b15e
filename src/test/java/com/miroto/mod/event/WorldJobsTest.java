/*
 * Drives the mod's world features on a fresh host through their public entry points, then checks
 * chat output, effects, positions and villager reputations. Each test takes a new host from
 * TestHost.fresh, lays ground with floor and sets weight with weight. It then advances time with
 * host.tick or TestHost.tick and captures the text printed during a block with TestHost.output.
 * Extra players come from other, which registers them in both the player list and the overworld,
 * so handlers that walk either one can find them. The tests share no state beyond what each host
 * builds.
 */
package com.miroto.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.network.PlayerActionPacket;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Footsteps and thigh rub, heavy bedtime, slime face-grab, social, gossip. */
class WorldJobsTest {

    /**
     * Sets weight through the weight capability and fails through orElseThrow if the player has
     * none. The cursed flag is on only above 20 and is written before the level, so weight(p, 25)
     * marks the player cursed while weight(p, 20) and weight(p, 14) do not.
     */
    static void weight(Player p, int level) {
        WeightData d = WeightCapability.getWeightData(p).orElseThrow();
        d.setCursed(level > 20);
        d.setWeightLevel(level);
    }

    /** Stone bricks under y=64 around the spawn, so players and mobs stand on ground. */
    static void floor(ServerLevel level) {
        // Covers x and z from -6 to 6 at y 63, a 13 by 13 square. That is wide enough for the
        // walking path in the chafing test, which stays between x -1.5 and 2.5.
        for (int x = -6; x <= 6; x++)
            for (int z = -6; z <= 6; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE_BRICKS.defaultBlockState());
    }

    /** A second player in the overworld (no client side). */
    static ServerPlayer other(Launcher host, String name, double x, double z) {
        ServerLevel level = host.server.overworld();
        // The player exists on the server only. Adding it to both the player list and the level
        // lets list-based lookups and entity queries find it.
        ServerPlayer p = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        p.setPos(x, 64, z);
        host.server.getPlayerList().getPlayers().add(p);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void walkingHeavyChafesTheThighsAndSittingSoothes() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        floor(sp.serverLevel());
        TestHost.tick(host, 1);
        // Starts from a soothed state, so the chafing message captured below comes from this walk
        // alone.
        ThighRub.soothe(sp);
        String out = TestHost.output(() -> {
            // walking back and forth across the floor, footsteps and friction every stride
            for (int i = 0; i < ThighRub.CHAFE_TICKS + 5; i++) {
                // Reapplied on every step, so the player stays at level 14 for the whole walk.
                weight(sp, 14);
                // Bounces between 0.5 and 4.5: i = 0 gives 0.5 + 40 * 0.1 = 4.5, i = 40 gives 0.5,
                // and i = 80 wraps back to 4.5. After the shift of -2, the player moves between x
                // -1.5 and 2.5 in steps of 0.1, so every tick is a real move.
                double x = 0.5 + Math.abs((i % 80) - 40) * 0.1;
                sp.setPos(x - 2, 64, 0.5);
                host.tick();
            }
        });
        assertTrue(out.contains("Your thighs are chafing."), out);
        // Slowness should last 300 ticks, allowing one tick of drift for when it is read.
        assertEquals(300, sp.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration(), 1);

        // riding soothes: slowness lifted (light enough for the pig to carry)
        weight(sp, 0);
        // The pig is created but never added to the level. Mounting it is enough to put the player
        // in a riding state for the next tick.
        assertTrue(sp.startRiding(EntityType.PIG.create(sp.level()), true));
        out = TestHost.output(() -> host.tick());
        assertTrue(out.contains("Ahh. Much better."), out);
        assertFalse(sp.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        sp.stopRiding();
        // a towel soothes too; not chafed any more, it only refreshes
        ItemStack towel = new ItemStack(com.miroto.mod.gym.Gym.TOWEL.get());
        sp.setItemInHand(InteractionHand.MAIN_HAND, towel);
        // The towel is used directly through ItemStack.use rather than a click. Riding has already
        // cleared the chafing, so only the brow-mopping line may appear and the soothing line must
        // be absent.
        out = TestHost.output(() -> towel.use(sp.level(), sp, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("You mop your brow.") && !out.contains("Ahh"), out);
    }

    @Test
    void heavyBedtimeNeedsADoubleBedAndGettingUpStruggles() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        // A bed block built from bare properties is enough for placement and sleeping. The same
        // state is reused for the partner bed.
        BlockState bed = new BedBlock(BlockBehaviour.Properties.of()).defaultBlockState();
        BlockPos a = new BlockPos(0, 64, 3);
        level.setBlockAndUpdate(a, bed);
        weight(sp, 25);

        // by day vanilla refuses and the mod keeps that problem
        assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_NOW, sp.startSleepInBed(a));
        // The time is moved into the night so the click below is not refused as daytime, which
        // leaves the size check as the reason for the refusal.
        level.setDayTime(14000);
        // Clicking the bed goes through the block's own use path, where the size refusal applies,
        // rather than calling startSleepInBed directly.
        String out = TestHost.output(() -> level.getBlockState(a).useWithoutItem(level, sp,
                new BlockHitResult(Vec3.atCenterOf(a), Direction.UP, a, false)));
        assertTrue(out.contains("too big for a single bed"), out);
        assertFalse(sp.isSleeping());

        // a second bed alongside makes a double: allowed, and the sleeper is centred across both
        level.setBlockAndUpdate(a.east(), bed);
        // partner returns the adjoining bed's position, here the block directly east.
        assertEquals(a.east(), BedStruggleHandler.partner(level, a));
        assertNull(sp.startSleepInBed(a));
        TestHost.tick(host, 1);
        // Bed a is at x 0 and its partner at x 1. Their centres are 0.5 and 1.5, so the midpoint
        // across both is 1.0.
        assertEquals(1.0, sp.getX(), 1e-6);
        sp.stopSleepInBed(true, true);

        // a light player sleeps in a single bed and gets up at once
        weight(sp, 10);
        level.removeBlock(a.east(), false);
        assertNull(sp.startSleepInBed(a));
        // false means the light player is not held in bed; the heavy player below gets true while
        // struggling.
        assertFalse(BedStruggleHandler.tryToGetUp(sp));
        sp.stopSleepInBed(true, true);

        // getting up heavy (the hook ServerPlayerMixin calls on a non-immediate wake-up): a player
        // kept out of the level's entity list, so the level ticks on without ticking them
        ServerPlayer heavy = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Heavy"));
        weight(heavy, 20);
        assertNull(heavy.startSleepInBed(a));
        out = TestHost.output(() -> assertTrue(BedStruggleHandler.tryToGetUp(heavy)));
        assertTrue(out.contains("You're stuck! Try again..."), out);
        assertTrue(BedStruggleHandler.isStruggling(heavy));
        assertTrue(BedStruggleHandler.tryToGetUp(heavy)); // still struggling: held without a new fail
        // Each round waits one tick past STRUGGLE_TICKS so the current struggle has run out before
        // the next try. The loop ends once tryToGetUp returns false, meaning the player is up.
        int tries = 0;
        do {
            TestHost.tick(host, BedStruggleHandler.STRUGGLE_TICKS + 1);
            tries++;
        } while (BedStruggleHandler.tryToGetUp(heavy));
        assertTrue(tries <= 2, "at most two fails");
        assertFalse(BedStruggleHandler.isStruggling(heavy));
        // A player who got up heavy keeps slowness at amplifier 6 and is turned to face north.
        assertEquals(6, heavy.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(Direction.NORTH.toYRot(), heavy.getYRot());
    }

    @Test
    void smallSlimeGrabsTheFaceAndIsSwallowed() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        Slime slime = EntityType.SLIME.create(level);
        slime.setPos(sp.getX() + 2, 64, sp.getZ());
        slime.setTarget(sp);
        level.addFreshEntity(slime);
        // Weight before the grab, so the swallow can be checked as exactly one level more.
        int before = WeightCapability.getWeightLevel(sp);

        // wait for the leap; the stand-in has no physics, so the leap is carried to the face here
        for (int i = 0; i < 2000 && slime.getDeltaMovement().y < 0.4; i++) host.tick();
        // Fails if 2000 ticks pass without the slime's upward speed reaching the loop's 0.4 limit.
        assertTrue(slime.getDeltaMovement().y >= 0.42, "the slime leaps");
        slime.setPos(sp.getX(), sp.getEyeY() - 0.26, sp.getZ() + 0.2);
        host.tick();
        // A grabbing slime has its AI switched off, which is how the test detects the grab.
        assertTrue(slime.isNoAi(), "grabbed");
        assertEquals(2, sp.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // the holding slime cannot hurt its victim
        assertFalse(sp.hurt(sp.damageSources().mobAttack(slime), 2f));

        // the client mashes: 15 mashes use up the whole grab
        for (int i = 0; i < 15; i++) PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.SLIME_MASH));
        host.tick();
        assertTrue(slime.isRemoved(), "swallowed");
        assertEquals(before + 1, WeightCapability.getWeightLevel(sp));
        // Nausea should last NAUSEA_TICKS, allowing one tick of drift.
        assertEquals(SlimeHandler.NAUSEA_TICKS, sp.getEffect(MobEffects.CONFUSION).getDuration(), 1);
    }

    @Test
    void slimeGrabReleasesWhenTheSlimeDiesAndBigSlimesDoNotLeap() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        Slime big = EntityType.SLIME.create(level);
        // Size 4 makes a big slime. After 400 ticks its velocity must still be exactly zero,
        // meaning it never leapt.
        big.setSize(4, true);
        big.setPos(sp.getX() + 2, 64, sp.getZ());
        big.setTarget(sp);
        level.addFreshEntity(big);
        TestHost.tick(host, 400);
        assertEquals(Vec3.ZERO, big.getDeltaMovement());
        // Removed so that only the small slime below can grab the player.
        big.discard();

        Slime slime = EntityType.SLIME.create(level);
        slime.setPos(sp.getX() + 2, 64, sp.getZ());
        slime.setTarget(sp);
        level.addFreshEntity(slime);
        for (int i = 0; i < 2000 && slime.getDeltaMovement().y < 0.4; i++) host.tick();
        slime.setPos(sp.getX(), sp.getEyeY() - 0.26, sp.getZ() + 0.2);
        host.tick();
        assertTrue(slime.isNoAi());
        // Killing the holder and then ticking once must end the grab. The player takes hits again
        // and keeps only slowness, without the nausea that a swallow gives.
        slime.kill();
        host.tick();
        assertTrue(sp.hurt(sp.damageSources().mobAttack(slime), 1f), "released: its hits land again");
        assertTrue(sp.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !sp.hasEffect(MobEffects.CONFUSION), "not swallowed");
    }

    @Test
    void feedingAnotherPlayerAndBellyBump() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        // Alex stands 1.2 blocks east, close enough for the feeding click and later for the bump.
        ServerPlayer alex = other(host, "Alex", sp.getX() + 1.2, sp.getZ());
        // Food level 10 leaves room, so one bread raises it to the 15 checked below.
        alex.getFoodData().setFoodLevel(10);
        sp.getInventory().setItem(sp.getInventory().selected, new ItemStack(Items.BREAD, 3));
        TestHost.tick(host, 1);

        // interactOn is the player-on-player click the feeding hooks into. It must report SUCCESS
        // and send action-bar lines to both players, with the host player named Dev.
        String out = TestHost.output(() -> assertEquals(InteractionResult.SUCCESS, sp.interactOn(alex, InteractionHand.MAIN_HAND)));
        assertTrue(out.contains("[to Dev, action bar] You fed Alex"), out);
        assertTrue(out.contains("[to Alex, action bar] Dev fed you"), out);
        assertEquals(15, alex.getFoodData().getFoodLevel());
        assertEquals(11f, alex.getFoodData().getSaturationLevel(), 1e-4); // 5 and the bread's 6
        assertEquals(2, sp.getMainHandItem().getCount());
        // within the feeding cooldown the click is taken but nothing is fed
        sp.interactOn(alex, InteractionHand.MAIN_HAND);
        assertEquals(2, sp.getMainHandItem().getCount());
        // sneaking, or no food in hand, feeds no one
        TestHost.tick(host, 25);
        sp.setShiftKeyDown(true);
        sp.interactOn(alex, InteractionHand.MAIN_HAND);
        sp.setShiftKeyDown(false);
        sp.getInventory().setItem(sp.getInventory().selected, new ItemStack(Items.DIAMOND));
        // With a non-food item the click passes, and Alex's food level stays at 15 after both
        // attempts.
        assertEquals(InteractionResult.PASS, sp.interactOn(alex, InteractionHand.MAIN_HAND));
        assertEquals(15, alex.getFoodData().getFoodLevel());

        // two big players walking into each other bounce apart; a mob nearby is knocked back
        Villager bystander = EntityType.VILLAGER.create(level);
        bystander.setPos(sp.getX() + 0.6, 64, sp.getZ() + 2);
        level.addFreshEntity(bystander);
        weight(alex, 15);
        // With weights 15 and 14, nudging the host player 0.1 east per tick toward Alex must leave
        // Alex's x speed at exactly zero.
        weight(sp, 14);
        for (int i = 0; i < 3; i++) {
            sp.setPos(sp.getX() + 0.1, 64, sp.getZ());
            host.tick();
        }
        assertEquals(0.0, alex.getDeltaMovement().x, "both must weigh 15+");
        weight(sp, 15);
        // Up to three more steps with both players at 15, stopping as soon as the villager is
        // hurt. The bump sends Alex east and the host player west.
        for (int i = 0; i < 3 && bystander.getHealth() == bystander.getMaxHealth(); i++) {
            sp.setPos(sp.getX() + 0.1, 64, sp.getZ());
            host.tick();
        }
        assertTrue(alex.getDeltaMovement().x > 0 && sp.getDeltaMovement().x < 0, "pushed apart");
        assertTrue(bystander.getHealth() < bystander.getMaxHealth());
    }

    @Test
    void villagersGossipAboutTheirRegularAndRemarkOnIt() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        Villager baker = EntityType.VILLAGER.create(level);
        // The baker stands 14 blocks east and the neighbour 3 blocks beyond it. Only the baker
        // trades, so anything the neighbour learns must spread from the baker.
        baker.setPos(sp.getX() + 14, 64, sp.getZ());
        level.addFreshEntity(baker);
        Villager neighbour = EntityType.VILLAGER.create(level); // out of the player's sight range
        neighbour.setPos(sp.getX() + 17, 64, sp.getZ());
        level.addFreshEntity(neighbour);
        // notifyTrade credits the trading player, so one is set before any trade is reported.
        baker.setTradingPlayer(sp);

        // trades for non-food never count; food earns praise one time in four
        for (int i = 0; i < 40; i++) baker.notifyTrade(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.DIAMOND), 12, 1, 0.05f));
        assertEquals(0, baker.getGossips().getReputation(sp.getUUID(), t -> true));
        for (int i = 0; i < 100; i++) baker.notifyTrade(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BREAD), 12, 1, 0.05f));
        // After 100 bread trades, the baker's minor-positive reputation for the player must be 15.
        assertEquals(15, baker.getGossips().getReputation(sp.getUUID(), t -> t == GossipType.MINOR_POSITIVE));

        // the story spreads to the villager next door, and someone remarks on it to the player
        assertEquals(0, neighbour.getGossips().getReputation(sp.getUUID(), t -> true));
        // Moving 10 east puts the player 4 blocks from the baker and 7 from the neighbour, close
        // enough for remarks to be heard.
        sp.setPos(sp.getX() + 10, 64, sp.getZ());
        // A remark is a one-in-three chance every 40 ticks, so a minute leaves no doubt.
        String out = TestHost.output(() -> TestHost.tick(host, 1200));
        // After a minute, the neighbour holds the same 15 the baker had.
        assertEquals(15, neighbour.getGossips().getReputation(sp.getUUID(), t -> true));
        assertTrue(out.contains("Villager: \"Our best customer! Hrm!\"") || out.contains("Villager: \"Back again? Always welcome!\""), out);

        // a mishap story only reaches villagers that see it, and counts against the player
        Gossip.story(sp, "bonk");
        // Called with an unknown story name as well. After both calls, the baker's minor-negative
        // reputation must be exactly 10.
        Gossip.story(sp, "no such story");
        assertEquals(10, baker.getGossips().getReputation(sp.getUUID(), t -> t == GossipType.MINOR_NEGATIVE));
    }
}
