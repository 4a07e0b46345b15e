/*
 * Checks the mod's items from both sides of the test host. The use helper drives a right-click
 * through the server game mode, while client-side behaviour runs through Minecraft.getInstance()
 * and its key mappings, with TestHost.tick advancing both. Each test checks the result in the
 * player's food data, weight level, physique stats or the server's potion brewing after a counted
 * number of ticks.
 */
package com.miroto.mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientGym;
import com.miroto.mod.effect.WeightEffects;
import com.miroto.mod.event.Physique;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.gym.Gym;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class ItemJobsTest {


    /** The player right-clicks with the stack in the main hand (server side). */
    private static void use(ServerPlayer sp, ItemStack stack) {
        sp.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Goes through gameMode.useItem, as a real right-click does, so that item use is started
        // on the server.
        sp.gameMode.useItem(sp, sp.serverLevel(), stack, InteractionHand.MAIN_HAND);
    }

    @Test
    void jumpRopeStartsTheClientGameAndScoresJumps() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        Minecraft mc = Minecraft.getInstance();
        ItemStack rope = new ItemStack(Gym.JUMP_ROPE.get());
        // The server side does nothing; the client side starts the game, which tells the server.
        use(sp, rope);
        // The server-side use leaves the rope angle unset (NaN); only the client-side use below
        // starts the game at angle 0 with activity kind 1.
        assertTrue(Float.isNaN(ClientGym.localRopeAngle()));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, rope);
        rope.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        assertEquals(0f, ClientGym.localRopeAngle());
        assertEquals(1, ClientGym.activity(mc.player.getId()).kind);

        float stamina = Physique.stats(sp).stamina;
        // Jump as the rope reaches the bottom.
        for (int i = 0; i < 40 && Math.abs(ClientGym.localRopeAngle() - 180f) > 30f; i++) TestHost.tick(host, 1);
        mc.options.keyJump.setDown(true);
        TestHost.tick(host, 1);
        mc.options.keyJump.setDown(false);
        // One well-timed jump costs 1.2 stamina, within 0.05.
        assertEquals(stamina - 1.2f, Physique.stats(sp).stamina, 0.05f);
        // Sneaking stops it.
        mc.options.keyShift.setDown(true);
        TestHost.tick(host, 1);
        mc.options.keyShift.setDown(false);
        assertTrue(Float.isNaN(ClientGym.localRopeAngle()));
    }

    @Test
    void goldenForkInTheOffHandEatsFasterAndFillsMore() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        sp.getFoodData().setFoodLevel(4);
        sp.getFoodData().setSaturation(0);
        use(sp, new ItemStack(Items.BREAD, 4));
        // Without the fork, bread takes vanilla's 32 ticks. Hunger goes from 4 to 9 (bread gives
        // 5), and saturation becomes 5 × 0.6 × 2 = 6.
        assertEquals(32, sp.getUseItemRemainingTicks());
        TestHost.tick(host, 32);
        assertEquals(9, sp.getFoodData().getFoodLevel());
        assertEquals(5 * 0.6f * 2, sp.getFoodData().getSaturationLevel(), 1e-4);

        sp.getFoodData().setFoodLevel(4);
        sp.getFoodData().setSaturation(0);
        sp.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(WeightItems.GOLDEN_FORK.get()));
        // Eats again from the same stack, now down to 3 bread.
        use(sp, sp.getMainHandItem());
        // With the fork in the off hand, the same bread takes 19 ticks instead of 32.
        assertEquals(19, sp.getUseItemRemainingTicks());
        TestHost.tick(host, 19);
        assertFalse(sp.isUsingItem());
        // 6 from the bread, then 0.5 + 5 * 0.2 from the fork.
        assertEquals(7.5f, sp.getFoodData().getSaturationLevel(), 1e-4);
        // Two of the four bread have been eaten.
        assertEquals(2, sp.getMainHandItem().getCount());
    }

    @Test
    void swapTotemTradesWeightsWithTheTargetedPlayer() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        WeightEventHandler.changeWeight(sp, 15);
        ServerPlayer other = host.join("Other");
        // The other player stands 3 blocks toward +z, and yaw 0 faces south (+z), so the totem is
        // aimed at them.
        other.setPos(sp.getX(), sp.getY(), sp.getZ() + 3);
        WeightEventHandler.changeWeight(other, 2);
        sp.setYRot(0);
        use(sp, new ItemStack(WeightItems.WEIGHT_SWAP_TOTEM.get()));
        // After 39 ticks nothing has swapped; the swap and its message come on the 40th tick, and
        // the totem is used up.
        TestHost.tick(host, 39);
        assertEquals(15, WeightCapability.getWeightLevel(sp));
        String out = TestHost.output(() -> TestHost.tick(host, 1));
        assertTrue(out.contains("You swapped bodies"), out);
        assertEquals(2, WeightCapability.getWeightLevel(sp));
        assertEquals(15, WeightCapability.getWeightLevel(other));
        assertTrue(sp.getMainHandItem().isEmpty());

        // Aimed at nobody: nothing swaps and the totem is kept.
        sp.setYRot(180);
        use(sp, new ItemStack(WeightItems.WEIGHT_SWAP_TOTEM.get()));
        TestHost.tick(host, 40);
        assertEquals(2, WeightCapability.getWeightLevel(sp));
        assertFalse(sp.getMainHandItem().isEmpty());
    }

    @Test
    void metabolismBrewsAndBurnsCalories() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        var brewing = host.server.potionBrewing();
        // Awkward plus dried kelp brews the base potion; redstone lengthens it and glowstone
        // strengthens it. The long potion cannot also be strengthened, so that mix gives null.
        assertSame(WeightEffects.METABOLISM_POTION.value(), brewing.mix(Potions.AWKWARD, Items.DRIED_KELP).value());
        assertSame(WeightEffects.LONG_METABOLISM_POTION.value(), brewing.mix(WeightEffects.METABOLISM_POTION, Items.REDSTONE).value());
        assertSame(WeightEffects.STRONG_METABOLISM_POTION.value(), brewing.mix(WeightEffects.METABOLISM_POTION, Items.GLOWSTONE_DUST).value());
        assertNull(brewing.mix(WeightEffects.LONG_METABOLISM_POTION, Items.GLOWSTONE_DUST));

        WeightData d = WeightCapability.getWeightData(sp).orElseThrow();
        d.setCalories(5000);
        TestHost.tick(host, 40);
        // The calories burned in 40 ticks without the effect give the baseline.
        int plain = 5000 - d.getCalories();
        d.setCalories(5000);
        // Drinking the strong potion: its effect goes on the player.
        for (MobEffectInstance e : WeightEffects.STRONG_METABOLISM_POTION.value().getEffects()) sp.addEffect(new MobEffectInstance(e));
        TestHost.tick(host, 40);
        int burned = 5000 - d.getCalories();
        // The strong effect burns about 40 more calories over the 40 ticks, within 2.
        assertEquals(plain + 40, burned, 2);
    }
}
