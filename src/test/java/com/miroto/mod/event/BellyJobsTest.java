/*
 * Drives a fresh game host through the belly features from start to finish and checks what a
 * player would see: a tame cat settling on a seated heavy player, one player resting on another's
 * belly through the night, rider offsets that scale with weight, belly storage that digests food,
 * and a possessing spirit driven out by a diet pill. Each test builds its own host with
 * TestHost.fresh, lays a floor, sets weights through the helpers shared with WorldJobsTest, and
 * advances time with TestHost.tick so timed effects can fire. Chat and action-bar text is captured
 * with TestHost.output and matched by substring, so a change to any quoted message breaks these
 * tests.
 */
package com.miroto.mod.event;

import static com.miroto.mod.event.WorldJobsTest.floor;
import static com.miroto.mod.event.WorldJobsTest.other;
import static com.miroto.mod.event.WorldJobsTest.weight;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.BellyScreen;
import com.miroto.mod.entity.GluttonySpirit;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Belly shelf, pillow, night skip and seat; belly storage; possession and the diet pill. */
class BellyJobsTest {

    @Test
    void tameCatNapsOnTheSeatedBellyAndHopsOffWhenSheStands() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        TestHost.tick(host, 1);
        Cat cat = EntityType.CAT.create(level);
        // The cat must be tamed by this player and told to sit, because the test later checks that
        // she gets up to walk over and sits down again afterwards.
        cat.setTame(true, false);
        cat.setOwnerUUID(sp.getUUID());
        cat.setOrderedToSit(true);
        // She is placed 1.5 blocks to the side, so she has to leave her spot to reach the player.
        cat.setPos(sp.getX() + 1.5, 64, sp.getZ());
        level.addFreshEntity(cat);
        var pig = EntityType.PIG.create(level);
        pig.setPos(sp.position());
        level.addFreshEntity(pig);
        // The mount happens before the weight is raised to 14; MovementJobsTest shows pigs
        // refusing heavy riders, so the order matters.
        assertTrue(sp.startRiding(pig, true)); // mounted while light enough
        weight(sp, 14);

        // Together with the setup tick this pins the wait to a boundary: nothing after 59 ticks,
        // and the cat is on board after the 60th, so a change to the delay fails one side or the
        // other.
        TestHost.tick(host, 59);
        assertNull(cat.getVehicle(), "she has to sit a while first");
        host.tick();
        assertSame(sp, cat.getVehicle());
        assertTrue(cat.isLying());
        assertFalse(cat.isOrderedToSit(), "stood up to walk over");

        // while the cat naps, hunger builds at three quarters of the rate
        sp.getFoodData().setExhaustion(0f);
        // One tick with zero exhaustion lets per-tick upkeep settle, so that the measured change
        // comes mostly from the 1.0 added next.
        host.tick();
        sp.causeFoodExhaustion(1.0f);
        float before = sp.getFoodData().getExhaustionLevel();
        host.tick();
        // Worked example: with about 1.0 added, one tick with the cat on board should leave about
        // 0.75, within the 0.03 tolerance.
        assertEquals(0.75f * before, sp.getFoodData().getExhaustionLevel(), 0.03f); // other upkeep adds a little

        // a belly rub: sneak-click the cat on her
        sp.setShiftKeyDown(true);
        // A sneaking interaction with the cat must be consumed as SUCCESS and not fall through to
        // other cat handling.
        assertEquals(InteractionResult.SUCCESS, sp.interactOn(cat, InteractionHand.MAIN_HAND));
        sp.setShiftKeyDown(false);

        // standing up: the cat hops off and goes back to sitting
        sp.stopRiding();
        host.tick();
        assertNull(cat.getVehicle());
        assertFalse(cat.isLying());
        assertTrue(cat.isOrderedToSit());
    }

    @Test
    void bellyPillowRegeneratesTheResterAndSkipsTheNight() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        // Alex is placed one block east, close enough to interact with.
        ServerPlayer alex = other(host, "Alex", sp.getX() + 1, sp.getZ());
        TestHost.tick(host, 1);

        // not lying down: no pillow
        assertEquals(InteractionResult.PASS, sp.interactOn(alex, InteractionHand.MAIN_HAND));
        // Alex lies down (the emote his client sends, from weight 15); slimmed down, he is too thin a pillow
        weight(alex, 15);
        Emotes.play(alex, Emotes.LIE_DOWN);
        // The emote was started at 15, and the later weight drop shows that thinness is checked
        // when the click happens, not when lying down starts.
        weight(alex, 5);
        String out = TestHost.output(() -> sp.interactOn(alex, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Bit bony."), out);
        assertNull(sp.getVehicle());

        // At 12 the same click succeeds; the pillow threshold therefore lies between 5 and 12.
        weight(alex, 12);
        out = TestHost.output(() -> assertEquals(InteractionResult.SUCCESS, sp.interactOn(alex, InteractionHand.MAIN_HAND)));
        assertSame(alex, sp.getVehicle());
        assertTrue(out.contains("You rest your head on Alex's belly."), out);
        assertTrue(out.contains("[to Alex, action bar] Dev uses you as a pillow."), out);

        // at night, with everyone else dozing on the belly, the pair sleeps through to morning
        level.setDayTime(14000);
        out = TestHost.output(() -> TestHost.tick(host, 140));
        assertTrue(sp.hasEffect(MobEffects.REGENERATION));
        // Rounding the clock down to a whole day must give 24000, so the time is now in the next
        // day; 140 ticks on their own would only reach 14140, so the jump has to come from the
        // night skip.
        assertEquals(24000, level.getDayTime() - level.getDayTime() % 24000);
        assertTrue(level.isDay());
        assertTrue(out.contains("You doze off on the belly... and wake to morning."), out);

        // the carrier gets up: the rester rolls off
        alex.setPos(alex.getX() + 1, 64, alex.getZ());
        out = TestHost.output(host::tick);
        assertNull(sp.getVehicle());
        assertTrue(out.contains("Your pillow got up. Rude."), out);
    }

    @Test
    void bellySeatSpotsGrowWithTheBelly() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        // BellySeatMixin places riders with these
        weight(sp, 20);
        Vec3 cat = BellyShelf.catSpot(sp);
        assertEquals(1.2, cat.y, 1e-6);
        assertEquals(0.2496, cat.z, 1e-3);
        assertEquals(-0.745, BellyPillow.pillowSpot(sp).y, 1e-3);
        weight(sp, 0);
        // At weight 0 the cat spot moves back toward the body, so the forward offset must grow
        // with weight.
        assertTrue(BellyShelf.catSpot(sp).z < cat.z);
    }

    @Test
    void bellyStorageTakesFoodDigestsItAndBringsItBackUp() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);

        // too thin: no belly opens
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.OPEN_BELLY));
        assertSame(sp.inventoryMenu, sp.containerMenu);
        // Slot counts by weight: 7 gives 0, 8 gives 3, 14 gives 6 and 25 gives 9.
        assertEquals(0, BellyStorage.slots(7));
        assertEquals(6, BellyStorage.slots(14));
        assertEquals(9, BellyStorage.slots(25));

        weight(sp, 8);
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.OPEN_BELLY));
        // Opening on the server must also put the belly screen up on the client.
        BellyStorage.Menu menu = assertInstanceOf(BellyStorage.Menu.class, sp.containerMenu);
        assertEquals(3, menu.unlocked());
        assertInstanceOf(BellyScreen.class, Minecraft.getInstance().screen);
        sp.getInventory().setItem(0, new ItemStack(Items.BREAD, 2));
        sp.getInventory().setItem(1, new ItemStack(Items.DIAMOND));
        // Menu indices 36 and 37 hold inventory slots 0 and 1, as the next asserts show: the bread
        // leaves inventory slot 0 and lands in belly slot 0.
        menu.quickMoveStack(sp, 36);
        assertTrue(menu.quickMoveStack(sp, 37).isEmpty(), "non-food is refused");
        assertEquals(2, Physique.stats(sp).belly.get(0).getCount());
        assertTrue(sp.getInventory().getItem(0).isEmpty());
        // With 3 slots unlocked, index 3 is the first locked one and rejects even food.
        assertFalse(menu.slots.get(3).mayPlace(new ItemStack(Items.BREAD)), "locked slot");

        // one item digests per minute into calories
        int cal = WeightCapability.getWeightData(sp).orElseThrow().getCalories();
        // After exactly one digest period the stack shrinks from 2 to 1.
        TestHost.tick(host, BellyStorage.DIGEST_TICKS);
        assertEquals(1, Physique.stats(sp).belly.get(0).getCount());
        assertEquals(1, Minecraft.getInstance().player.containerMenu.slots.get(0).getItem().getCount(), "the client sees it");
        assertEquals(menu.unlocked(), ((BellyStorage.Menu) Minecraft.getInstance().player.containerMenu).unlocked(), "the client sees the open slots");
        // Either check is accepted, because the calories gained may already have been turned into
        // a higher weight level.
        assertTrue(WeightCapability.getWeightData(sp).orElseThrow().getCalories() > cal
                || WeightCapability.getWeightLevel(sp) > 8);

        // a portal brings the whole belly up
        ServerLevel nether = new ServerLevel(host.server, Level.NETHER, new DimensionType(0, 256, false, false), 0L);
        host.server.addLevel(nether);
        // Changing dimension empties the whole belly at once.
        String out = TestHost.output(() -> sp.teleportTo(nether, 0.5, 64, 0.5, 0f, 0f));
        assertTrue(out.contains("It all came up."), out);
        assertTrue(Physique.stats(sp).belly.get(0).isEmpty());
        // Only belly slot 0 held anything, so exactly one dropped item should appear near the
        // player.
        assertEquals(1, nether.getEntitiesOfClass(ItemEntity.class, sp.getBoundingBox().inflate(2)).size());

        // losing weight closes slots: what was in them comes back up
        sp.teleportTo(level, 0.5, 64, 0.5, 0f, 0f);
        weight(sp, 14);
        // At 14 slot 5 is open; dropping back to 8 leaves only slots 0 to 2, so the apple is in a
        // closed slot.
        Physique.stats(sp).belly.set(5, new ItemStack(Items.APPLE));
        weight(sp, 8);
        // The ejection happens on the next tick, not at the moment the weight changes.
        out = TestHost.output(host::tick);
        assertTrue(out.contains("*hic* Something came back up."), out);
        assertTrue(Physique.stats(sp).belly.get(5).isEmpty());
    }

    @Test
    void gluttonySpiritPossessesAndADietPillDrivesItOut() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        floor(level);
        // The pill in slot 0 and the bread in slot 5 let the test tell food the spirit eats from
        // the pill it must leave alone.
        sp.getInventory().setItem(0, new ItemStack(WeightItems.DIET_PILL.get()));
        sp.getInventory().setItem(5, new ItemStack(Items.BREAD, 10));
        GluttonySpirit spirit = WeightBlocks.GLUTTONY_SPIRIT.get().create(level);
        // the stand-in has no physics, so the spirit starts at the player's face
        spirit.setPos(sp.getX(), sp.getEyeY() - 0.15 - spirit.getBbHeight() * 0.6, sp.getZ() + 0.5);
        level.addFreshEntity(spirit);

        // The loop allows up to 40 ticks for the spirit to reach the player and enter.
        for (int i = 0; i < 40 && !Possession.isPossessed(sp); i++) host.tick();
        assertTrue(Possession.isPossessed(sp));
        assertEquals(GluttonySpirit.INSIDE, spirit.state());
        // Forty possessed ticks must eat some bread while leaving the single pill untouched.
        TestHost.tick(host, 40);
        assertTrue(sp.getInventory().getItem(5).getCount() < 10, "eats the bread");
        assertEquals(1, sp.getInventory().getItem(0).getCount(), "never the pill");

        // swallowing the diet pill drives the spirit out early
        sp.getInventory().selected = 0;
        String out = TestHost.output(() -> {
            sp.getMainHandItem().use(level, sp, InteractionHand.MAIN_HAND);
            TestHost.tick(host, 40);
        });
        assertFalse(Possession.isPossessed(sp));
        assertTrue(out.contains("<Gluttony Spirit> Ugh, DIET PILLS? I'm out of here."), out);
        // Once it has left, the spirit shows again; it stays hidden while it is inside.
        assertFalse(spirit.isInvisible());
        // The bread count is taken after expulsion; 20 more ticks must not change it.
        int left = sp.getInventory().getItem(5).getCount();
        TestHost.tick(host, 20);
        assertEquals(left, sp.getInventory().getItem(5).getCount(), "eating stopped");
        // a pill when not possessed changes nothing; the spirit floats off and is gone
        Possession.end(sp, true);
        // The wait covers both of the spirit's exit phases plus two spare ticks before it must be
        // removed.
        TestHost.tick(host, GluttonySpirit.EXIT_TICKS + GluttonySpirit.LEAVE_TICKS + 2);
        assertTrue(spirit.isRemoved());
    }
}
