/*
 * Covers clothing from end to end: the custom-look packet that hands out skin-cut clothes, the
 * wardrobe menu and screen, and once-a-second wear checks. Those checks burst, pop, snap, split,
 * sweat and refit garments by weight. It also covers swimwear's swim bonus, sewing-kit repairs,
 * washing in a cauldron and two custom crafting recipes. The helpers write straight into the
 * stored wardrobe, through Clothing.get and Clothing.set, instead of going through the menu. They
 * then tick to the next check, which comes when the player's tick count reaches a multiple of 20,
 * and capture the chat output it produces. Most tests call customLook first, choosing a body type
 * and then enabling the custom look, before any weights or clothes are set. Menu slot numbers
 * follow ClothingSlot order, with the player's 36 inventory slots after them and the hotbar last.
 */
package com.miroto.mod.clothing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.client.ClothingClient;
import com.miroto.mod.client.WardrobeScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class ClothingJobsTest {
    /** A 64x64 pattern of one abgr colour, as the client cuts from a skin. */
    private static byte[] pattern(int abgr) {
        // SIZE × SIZE pixels all set to one colour, then encoded; the same call also builds the
        // expected SkinPattern, so equal colours give equal patterns.
        int[] px = new int[SkinPattern.SIZE * SkinPattern.SIZE];
        Arrays.fill(px, abgr);
        return SkinPattern.encode(px);
    }


    /** Turns the custom look on from the client, with no clothes handed out (body type chosen first). */
    private static void customLook(Launcher host) {
        // The body type is chosen before the packet, then the look is switched on with skin
        // 0x102030, the first palette underwear and empty patterns.
        TestHost.run(host, "weight body male Dev");
        PacketDistributor.sendToServer(new CustomizePacket(true, 0x102030, Wardrobe.UNDERWEAR[0], new byte[0], new byte[0]));
    }

    /** Stores the worn slots as the wardrobe menu writes them back. */
    private static void wear(ServerPlayer sp, ClothingSlot slot, ItemStack stack) {
        // A mutable copy of the worn list, with one entry replaced at the slot's ordinal; the
        // rebuilt wardrobe is stored back whole.
        List<ItemStack> slots = new ArrayList<>(Clothing.get(sp).slots());
        slots.set(slot.ordinal(), stack);
        Clothing.set(sp, Clothing.get(sp).withSlots(slots));
    }

    /** Ticks up to and through the next once-a-second wear check. */
    private static String check(Launcher host) {
        return TestHost.output(() -> {
            // Always ticks at least once, then until the tick count is a multiple of 20: from 37
            // it runs 3 ticks to 40, and from 40 it runs 20 ticks to 60, so every call goes
            // through exactly one check.
            do TestHost.tick(host, 1); while (host.player.tickCount % 20 != 0);
        });
    }

    private static ClothingWear worn(ServerPlayer sp, ClothingSlot slot) {
        // Reads the wear record of whatever stack is stored in that slot.
        return ClothingWear.of(Clothing.get(sp).get(slot));
    }

    // ---- wardrobe ----

    @Test
    void wardrobeCustomizesOpensFromTheInventoryAndZips() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        Minecraft mc = Minecraft.getInstance();

        // The client's first custom choice hands out a shirt and pants cut from its skin.
        PacketDistributor.sendToServer(new CustomizePacket(true, 0xFF123456, 0x123, pattern(0xFF0000FF), pattern(0xFFFF0000)));
        Wardrobe w = Clothing.get(sp);
        assertTrue(w.custom() && w.given());
        // The stored skin has lost its top byte: 0xFF123456 becomes 0x123456.
        assertEquals(0x123456, w.skin());
        assertTrue(Wardrobe.validUnderwear(w.underwear()), "an invalid underwear falls back to the palette");
        // The first choice puts the shirt in inventory slot 0 and the pants in slot 1.
        ItemStack shirt = sp.getInventory().getItem(0), pants = sp.getInventory().getItem(1);
        assertTrue(shirt.is(Clothing.SHIRT.get()) && pants.is(Clothing.PANTS.get()));
        assertEquals(new SkinPattern(pattern(0xFF0000FF)), shirt.get(Clothing.PATTERN.get()));
        // Dye colours come from the pattern's ABGR pixels: 0xFF0000FF has red FF and blue 00,
        // giving rgb 0xFF0000, while 0xFFFF0000 has blue FF, giving 0x0000FF.
        assertEquals(0xFF0000, shirt.get(DataComponents.DYED_COLOR).rgb());
        assertEquals(0x0000FF, pants.get(DataComponents.DYED_COLOR).rgb());
        // The hover name carries the player's name.
        assertEquals("Dev's Shirt", shirt.getHoverName().getString());
        // The synced copy reached the client.
        assertEquals(w, ClothingClient.wardrobe(sp.getId()));
        // Given once: a second choice hands out nothing more, and keeps any underwear colour.
        PacketDistributor.sendToServer(new CustomizePacket(true, 0x10, 0xABCDEF, pattern(0xFF0000FF), pattern(0xFF0000FF)));
        // Slot 2 stays empty, so nothing more was handed out.
        assertTrue(sp.getInventory().getItem(2).isEmpty());
        assertEquals(0xABCDEF, Clothing.get(sp).underwear());

        // The inventory's cake button sends OpenWardrobePacket; the server opens the menu and the
        // client shows it in the wardrobe screen.
        sp.getInventory().setItem(9, new ItemStack(Clothing.JACKET.get()));
        mc.setScreen(new InventoryScreen(mc.player));
        InventoryScreen inv = (InventoryScreen) mc.screen;
        // The click point is fixed relative to the inventory's left edge and vertical centre,
        // where the cake button is found.
        assertTrue(inv.mouseClicked(inv.getGuiLeft() + 127, inv.height / 2 - 21, 0));
        WardrobeMenu menu = assertInstanceOf(WardrobeMenu.class, sp.containerMenu);
        WardrobeScreen screen = assertInstanceOf(WardrobeScreen.class, mc.screen);
        assertInstanceOf(WardrobeMenu.class, screen.getMenu());

        // Shift-clicking the jacket (inventory slot 9 = menu slot 5) puts it in the JACKET slot,
        // which writes the wardrobe back.
        assertFalse(menu.quickMoveStack(sp, 5).isEmpty());
        // The jacket is now in the stored wardrobe and has left the inventory.
        assertTrue(Clothing.get(sp).get(ClothingSlot.JACKET).is(Clothing.JACKET.get()));
        assertTrue(sp.getInventory().getItem(9).isEmpty());
        TestHost.tick(host, 1);
        // Right-clicking the jacket in the screen sends ZipPacket.
        AbstractContainerMenu shown = screen.getMenu();
        // Screen coordinates of menu slot 4, the JACKET slot, one pixel inside it.
        int mx = screen.getGuiLeft() + shown.slots.get(4).x + 1, my = screen.getGuiTop() + shown.slots.get(4).y + 1;
        // A frame is rendered with the mouse over the slot before the right-click (button 1).
        screen.render(new GuiGraphics(mc), mx, my, 0);
        String out = TestHost.output(() -> assertTrue(screen.mouseClicked(mx, my, 1)));
        assertTrue(out.contains("Zipped all the way up."), out);
        // The zip message was captured and the stored jacket is now zipped.
        assertTrue(worn(sp, ClothingSlot.JACKET).zipped());

        // Escape closes the screen and the menu on both sides; zipping then edits the stored wardrobe.
        screen.keyPressed(256, 0, 0);
        assertNull(mc.screen);
        assertTrue(sp.containerMenu == sp.inventoryMenu);
        // With the menu closed the packet still acts, flipping the stored jacket from zipped back
        // to unzipped.
        PacketDistributor.sendToServer(new ZipPacket());
        assertFalse(worn(sp, ClothingSlot.JACKET).zipped());
    }

    @Test
    void wardrobeMenuSlotsTakeOnlyTheirClothing() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        customLook(host);
        wear(sp, ClothingSlot.BELT, new ItemStack(Clothing.BELT.get()));
        Clothing.openWardrobe(sp);
        WardrobeMenu menu = (WardrobeMenu) sp.containerMenu;
        // Wardrobe.SLOTS clothing slots followed by the player's 36 inventory slots.
        assertEquals(Wardrobe.SLOTS + 36, menu.slots.size());
        ClothingSlot[] order = {ClothingSlot.PANTS, ClothingSlot.SHOES, ClothingSlot.SHIRT, ClothingSlot.BELT, ClothingSlot.JACKET};
        ItemStack[] pieces = {new ItemStack(Clothing.SKIRT.get()), new ItemStack(Clothing.BOOTS.get()),
                new ItemStack(Clothing.BIKINI_TOP.get()), new ItemStack(Clothing.BELT.get()), new ItemStack(Clothing.HOODIE.get())};
        // A diagonal check: slot i accepts piece i and rejects the other four pieces and a
        // diamond; the ordinal assert ties menu order to ClothingSlot order.
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i].ordinal(), i);
            for (int j = 0; j < pieces.length; j++)
                assertEquals(i == j, menu.slots.get(i).mayPlace(pieces[j]), order[i] + " / " + pieces[j]);
            assertFalse(menu.slots.get(i).mayPlace(new ItemStack(Items.DIAMOND)));
        }
        // The belt worn before opening appears in its slot.
        assertTrue(menu.slots.get(3).getItem().is(Clothing.BELT.get()), "the worn belt is loaded");
        // Hotbar slot 0 is the last 9 of the menu's inventory part.
        assertEquals(sp.getInventory(), menu.slots.get(Wardrobe.SLOTS + 27).container);
        assertEquals(0, menu.slots.get(Wardrobe.SLOTS + 27).getContainerSlot());

        // Shift-click: not clothing stays; a garment whose slot is taken stays; worn goes back.
        sp.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        sp.getInventory().setItem(1, new ItemStack(Clothing.BELT.get()));
        // The diamond in hotbar 0 is not clothing; an empty result means nothing moved.
        assertTrue(menu.quickMoveStack(sp, Wardrobe.SLOTS + 27).isEmpty());
        // The hotbar belt stays put because the belt slot is already taken.
        assertTrue(menu.quickMoveStack(sp, Wardrobe.SLOTS + 28).isEmpty());
        // Shift-clicking the worn belt returns it to the inventory, leaving two belts there.
        assertTrue(menu.quickMoveStack(sp, 3).is(Clothing.BELT.get()));
        assertTrue(Clothing.get(sp).get(ClothingSlot.BELT).isEmpty());
        assertEquals(2, sp.getInventory().countItem(Clothing.BELT.get()));
        assertTrue(menu.stillValid(sp));
        // Clothes are not checked while the wardrobe is open.
        wear(sp, ClothingSlot.BELT, new ItemStack(Clothing.BELT.get()));
        // A full check runs while the menu is open; the re-worn belt keeps notch 0.
        check(host);
        assertEquals(0, worn(sp, ClothingSlot.BELT).notch());
    }

    // ---- wear and tear, swimwear ----

    @Test
    void wornShirtBurstsOnceAndKeepsItsSweatAndAMisfitIsNotDuplicated() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        customLook(host);
        TestHost.run(host, "weight set 20 Dev");
        wear(sp, ClothingSlot.SHIRT, new ItemStack(Clothing.SHIRT.get()));
        check(host); // the shirt fits at 20 and becomes the baseline
        TestHost.run(host, "weight curse on Dev");
        TestHost.run(host, "weight set 22 Dev");
        // Sprinting makes the check add sweat to the top.
        sp.setSprinting(true);
        String out = check(host);
        // Going from 20 to 22 with the curse on bursts the shirt.
        assertTrue(out.contains("Your belly bursts right out of your top!"), out);
        ClothingWear shirt = worn(sp, ClothingSlot.SHIRT);
        assertTrue(shirt.burst(), "the burst flag survives the sweat step");
        // One check adds 1 + 22 / 8 = 1 + 2 = 3 sweat.
        assertEquals(1 + 22 / 8, shirt.sweat());
        out = check(host);
        // A second check does not burst again but adds another 3, for 6.
        assertFalse(out.contains("bursts"), out);
        assertTrue(worn(sp, ClothingSlot.SHIRT).burst());
        assertEquals(2 * (1 + 22 / 8), worn(sp, ClothingSlot.SHIRT).sweat());

        // Pants put on at 22 won't go over the belly; with a full inventory they are dropped, and
        // the slot stays empty.
        sp.setSprinting(false);
        // All 36 slots are filled with 64 diamonds, so a removed garment has nowhere to go.
        for (int i = 0; i < 36; i++) sp.getInventory().setItem(i, new ItemStack(Items.DIAMOND, 64));
        wear(sp, ClothingSlot.PANTS, new ItemStack(Clothing.PANTS.get()));
        out = check(host);
        // The message names the limit for the regular size.
        assertTrue(out.contains("won't go over your belly. (Regular fits up to weight 20)"), out);
        assertTrue(Clothing.get(sp).get(ClothingSlot.PANTS).isEmpty());
        List<ItemEntity> dropped = sp.serverLevel().getEntitiesOfClass(ItemEntity.class, sp.getBoundingBox().inflate(3));
        // Exactly one pants item entity lies within three blocks.
        assertEquals(1, dropped.stream().filter(e -> e.getItem().is(Clothing.PANTS.get())).count());
        // With room, a misfit goes back to the inventory and is named in the message.
        sp.getInventory().setItem(5, ItemStack.EMPTY);
        wear(sp, ClothingSlot.PANTS, new ItemStack(Clothing.SKIRT.get()));
        out = check(host);
        assertTrue(sp.getInventory().getItem(5).is(Clothing.SKIRT.get()));
        assertTrue(Clothing.get(sp).get(ClothingSlot.PANTS).isEmpty());
        // The message uses the skirt's lower-cased hover name.
        assertTrue(out.contains("the " + new ItemStack(Clothing.SKIRT.get()).getHoverName().getString().toLowerCase() + " won't"), out);
    }

    @Test
    void buttonsBeltsSplitsAndSweatStages() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        customLook(host);
        // At 17 the pants button and a fresh belt both fail in the same check.
        TestHost.run(host, "weight set 17 Dev");
        wear(sp, ClothingSlot.PANTS, new ItemStack(Clothing.PANTS.get()));
        wear(sp, ClothingSlot.BELT, new ItemStack(Clothing.BELT.get()));
        // From 17 the button pops for certain; a belt needing notch 6 snaps off and drops notchless.
        String out = check(host);
        assertTrue(out.contains("*PING!* Your jeans button shot off!") && out.contains("SNAP! Your belt has given up."), out);
        assertTrue(worn(sp, ClothingSlot.PANTS).popped());
        assertTrue(Clothing.get(sp).get(ClothingSlot.BELT).isEmpty());
        List<ItemEntity> items = sp.serverLevel().getEntitiesOfClass(ItemEntity.class, sp.getBoundingBox().inflate(3));
        // The popped button drops as a stone button, and the snapped belt drops with notch 0.
        assertTrue(items.stream().anyMatch(e -> e.getItem().is(Items.STONE_BUTTON)));
        assertTrue(items.stream().anyMatch(e -> e.getItem().is(Clothing.BELT.get()) && ClothingWear.of(e.getItem()).notch() == 0));

        // A belt put on is seated silently, then let out a notch as weight grows.
        TestHost.run(host, "weight set 6 Dev");
        // At weight 6 a fresh belt settles at notch 3 without any notch message.
        wear(sp, ClothingSlot.BELT, new ItemStack(Clothing.BELT.get()));
        out = check(host);
        assertEquals(3, worn(sp, ClothingSlot.BELT).notch());
        assertFalse(out.contains("notch"), out);
        TestHost.run(host, "weight set 9 Dev");
        // Rising to 9 moves it to notch 4 of 5 and announces it.
        assertTrue(check(host).contains("You let your belt out a notch. (4/5)"));
        // beltLoose is true for (4, 3) and false for (4, 6), (0, 0) and (4, -1).
        assertTrue(Clothing.beltLoose(4, 3) && !Clothing.beltLoose(4, 6) && !Clothing.beltLoose(0, 0) && !Clothing.beltLoose(4, -1));

        // Squatting in jeans from 11 strains them; the fifth squat splits for certain; elastic never splits.
        TestHost.run(host, "weight set 11 Dev");
        wear(sp, ClothingSlot.PANTS, new ItemStack(Clothing.PANTS.get()));
        // Each squat is one tick crouched and one tick standing; the loop stops early once the
        // jeans split, but never runs past MAX_STRAIN squats.
        for (int squat = 0; squat < ClothingWearHandler.MAX_STRAIN && !worn(sp, ClothingSlot.PANTS).split(); squat++) {
            sp.setShiftKeyDown(true);
            TestHost.tick(host, 1);
            sp.setShiftKeyDown(false);
            TestHost.tick(host, 1);
        }
        assertTrue(worn(sp, ClothingSlot.PANTS).split());
        ItemStack elastic = new ItemStack(Clothing.PANTS.get());
        // The same jeans with the elastic flag set in their wear record.
        elastic.set(Clothing.WEAR.get(), ClothingWear.NONE.withElastic());
        wear(sp, ClothingSlot.PANTS, elastic);
        // Crouch state flips every two ticks, giving three full squats over 12 ticks.
        for (int squat = 0; squat < 6; squat++) {
            sp.setShiftKeyDown(squat % 2 == 0);
            TestHost.tick(host, 2);
        }
        assertFalse(worn(sp, ClothingSlot.PANTS).split());

        // Sweat: sprinting soaks the top (2 a second at 11), the soaked stage is announced, 100 is the cap.
        ItemStack top = new ItemStack(Clothing.TANK_TOP.get());
        // 68 + 2 = 70 after one sprinting check, which reaches the soaked stage and announces it.
        top.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(68));
        wear(sp, ClothingSlot.SHIRT, top);
        sp.setSprinting(true);
        assertTrue(check(host).contains("Your shirt is absolutely soaked."));
        assertEquals(70, worn(sp, ClothingSlot.SHIRT).sweat());
        // 99 + 2 would pass the cap, so the sweat stops at MAX_SWEAT.
        top.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(99));
        wear(sp, ClothingSlot.SHIRT, top);
        sp.setSprinting(true);
        check(host);
        assertEquals(ClothingWear.MAX_SWEAT, worn(sp, ClothingSlot.SHIRT).sweat());
        // The first sweat stage begins at 30: 29 gives stage 0 and 30 gives stage 1.
        assertEquals(0, ClothingWear.NONE.withSweat(29).sweatStage());
        assertEquals(1, ClothingWear.NONE.withSweat(30).sweatStage());
    }

    @Test
    void swimwearStretchesAndSpeedsSwimming() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        customLook(host);
        TestHost.run(host, "weight curse on Dev");
        TestHost.run(host, "weight set 40 Dev");
        wear(sp, ClothingSlot.PANTS, new ItemStack(Clothing.BIKINI_BOTTOM.get()));
        wear(sp, ClothingSlot.SHIRT, new ItemStack(Clothing.ONE_PIECE.get()));
        // Two sprinting checks at weight 40 with the curse on, enough to strain any sized garment.
        sp.setSprinting(true);
        check(host);
        check(host);
        // Swimwear has no size: it never bursts or comes off, and is not a top that sweats.
        assertTrue(Clothing.get(sp).get(ClothingSlot.PANTS).is(Clothing.BIKINI_BOTTOM.get()));
        // The one-piece worn as a top gathers no wear at all, sweat included.
        assertEquals(ClothingWear.NONE, worn(sp, ClothingSlot.SHIRT));
        assertTrue(Clothing.inSwimwear(sp));

        var attr = sp.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.WATER_MOVEMENT_EFFICIENCY);
        // Water is placed at the player's feet, then 20 ticks run before the attribute is read.
        sp.serverLevel().setBlockAndUpdate(sp.blockPosition(), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
        TestHost.tick(host, 20);
        assertTrue(sp.isInWater());
        // Water movement efficiency is 0.33 while the player swims in custom-look swimwear.
        assertEquals(0.33, attr.getValue(), 1e-6);
        // Not custom: no bonus.
        PacketDistributor.sendToServer(new CustomizePacket(false, 0, Wardrobe.UNDERWEAR[0], new byte[0], new byte[0]));
        TestHost.tick(host, 20);
        assertEquals(0.0, attr.getValue(), 1e-6);
    }

    // ---- sewing kit, washing, crafting ----

    /** Clicks the kit onto the garment in the slot, as the host does for a carried stack. */
    private static String sew(ServerPlayer sp, Slot slot, ItemStack kit, boolean[] handled) {
        // Calls the garment's own overrideOtherStackedOnMe with the kit as the carried stack and a
        // primary click, passing null for the carried-slot access. Its return value goes into
        // handled[0] and its chat output is returned.
        return TestHost.output(() -> handled[0] = slot.getItem().getItem().overrideOtherStackedOnMe(
                slot.getItem(), kit, slot, ClickAction.PRIMARY, sp, null));
    }

    @Test
    void sewingKitMendsAndLetsOutWornClothes() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        customLook(host);
        ItemStack jeans = new ItemStack(Clothing.PANTS.get());
        // Jeans that are popped, split and at sweat 40; slot 0 of the menu is PANTS.
        jeans.set(Clothing.WEAR.get(), ClothingWear.NONE.withPopped().withSplit().withSweat(40));
        wear(sp, ClothingSlot.PANTS, jeans);
        wear(sp, ClothingSlot.SHIRT, new ItemStack(Clothing.SHIRT.get()));
        Clothing.openWardrobe(sp);
        WardrobeMenu menu = (WardrobeMenu) sp.containerMenu;
        ItemStack kit = new ItemStack(Clothing.SEWING_KIT.get());
        boolean[] handled = new boolean[1];

        // No button: the seam is stitched, the button stays missing; the kit wears one point.
        String out = sew(sp, menu.slots.get(0), kit, handled);
        assertTrue(handled[0] && out.contains("Seam stitched. Still missing a button."), out);
        // Only the split was cleared; popped and sweat 40 remain.
        assertEquals(ClothingWear.NONE.withPopped().withSweat(40), worn(sp, ClothingSlot.PANTS));
        // One use of the kit costs one point of damage.
        assertEquals(1, kit.getDamageValue());
        // Popped only and no button: nothing is used.
        out = sew(sp, menu.slots.get(0), kit, handled);
        assertTrue(out.contains("You need a button to sew back on."), out);
        // The refusal leaves the kit's damage at 1.
        assertEquals(1, kit.getDamageValue());
        // With a button in the inventory it goes back on, and the button is used.
        sp.getInventory().setItem(0, new ItemStack(Items.STONE_BUTTON));
        out = sew(sp, menu.slots.get(0), kit, handled);
        assertTrue(out.contains("Good as new. For now."), out);
        assertEquals(ClothingWear.NONE.withSweat(40), worn(sp, ClothingSlot.PANTS));
        // The stone button in slot 0 was used up.
        assertTrue(sp.getInventory().getItem(0).isEmpty());

        // An intact sized garment is let out a size with a wool; without one, nothing happens.
        out = sew(sp, menu.slots.get(2), kit, handled);
        assertTrue(out.contains("You need a wool to let it out with."), out);
        sp.getInventory().setItem(0, new ItemStack(Items.WHITE_WOOL));
        out = sew(sp, menu.slots.get(2), kit, handled);
        // The wool allows a size-up: size goes to 1, and total kit damage is 3, one each for the
        // seam, the button and the let-out.
        assertTrue(out.contains("Let out to XL. Fits up to weight 25."), out);
        assertEquals(1, worn(sp, ClothingSlot.SHIRT).size());
        assertEquals(3, kit.getDamageValue());
        ItemStack tent = new ItemStack(Clothing.SHIRT.get());
        // A shirt built with the full ClothingWear constructor and already at its last size.
        tent.set(Clothing.WEAR.get(), new ClothingWear(false, false, 0, 0, false, false, 4, true));
        menu.slots.get(2).set(tent);
        out = sew(sp, menu.slots.get(2), kit, handled);
        assertTrue(out.contains("It can't be let out any further."), out);
        // letOut clears a burst; the shoes take no size, and anything but a kit falls through.
        assertFalse(new ClothingWear(false, false, 0, 0, false, false, 2, true).letOut().burst());
        // Menu slot 1 takes shoes, which have no size, so the kit reports the click as not
        // handled.
        menu.slots.get(1).set(new ItemStack(Clothing.SHOES.get()));
        sew(sp, menu.slots.get(1), kit, handled);
        assertFalse(handled[0]);
        // A string is not a kit, so the click falls through.
        sew(sp, menu.slots.get(0), new ItemStack(Items.STRING), handled);
        assertFalse(handled[0]);
    }

    @Test
    void sweatyClothesWashInAWaterCauldron() {
        Launcher host = TestHost.fresh();
        ServerPlayer sp = host.player;
        BlockPos at = sp.blockPosition().east(2);
        // A full water cauldron, level 3, two blocks east of the player.
        sp.serverLevel().setBlockAndUpdate(at, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        ItemStack shirt = new ItemStack(Clothing.SHIRT.get());
        shirt.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(80).withPopped());
        sp.setItemInHand(InteractionHand.MAIN_HAND, shirt);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        // Washing a sweaty shirt returns CONSUME, clears only the sweat (popped stays) and lowers
        // the water from 3 to 2.
        assertEquals(InteractionResult.CONSUME, shirt.useOn(new UseOnContext(sp, InteractionHand.MAIN_HAND, hit)));
        assertEquals(ClothingWear.NONE.withPopped(), ClothingWear.of(shirt));
        assertEquals(2, sp.serverLevel().getBlockState(at).getValue(LayeredCauldronBlock.LEVEL));
        // A dry garment passes the click on.
        assertEquals(InteractionResult.PASS, shirt.useOn(new UseOnContext(sp, InteractionHand.MAIN_HAND, hit)));
        // The last level leaves an empty cauldron.
        sp.serverLevel().setBlockAndUpdate(at, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 1));
        // At level 1 one wash uses the last water and turns the block into an empty cauldron.
        shirt.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(5));
        shirt.useOn(new UseOnContext(sp, InteractionHand.MAIN_HAND, hit));
        assertTrue(sp.serverLevel().getBlockState(at).is(Blocks.CAULDRON));
    }

    /** The recipe a data file names, built by its registered serializer. */
    private static CustomRecipe recipe(String file) throws Exception {
        // Reads the recipe JSON from the classpath by file name.
        String json = new String(ClothingJobsTest.class.getResourceAsStream("/data/miroto/recipe/" + file + ".json").readAllBytes());
        // Leading greedy .* captures the last "type" value in the file; with no match the whole
        // text is returned and the parse that follows fails.
        String type = json.replaceAll("(?s).*\"type\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type));
        // The registered serializer is assumed to be the simple crafting kind and is built with
        // the MISC category.
        return ((SimpleCraftingRecipeSerializer<?>) serializer).create(CraftingBookCategory.MISC);
    }

    /**
     * Pads the given items with empty stacks up to four and lays them out as a 2 × 2 grid.
     */
    private static CraftingInput grid(ItemStack... items) {
        List<ItemStack> l = new ArrayList<>(Arrays.asList(items));
        while (l.size() < 4) l.add(ItemStack.EMPTY);
        return CraftingInput.of(2, 2, l);
    }

    @Test
    void elasticWaistbandAndLetOutArmourRecipes() throws Exception {
        Launcher host = TestHost.fresh();
        CustomRecipe elastic = recipe("elastic_waistband");
        ItemStack jeans = new ItemStack(Clothing.PANTS.get());
        jeans.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(50));
        ItemStack slime = new ItemStack(Items.SLIME_BALL), string = new ItemStack(Items.STRING);
        // Jeans at sweat 50 with one slime ball and one string.
        CraftingInput in = grid(jeans, slime, string);
        assertTrue(elastic.matches(in, host.player.level()));
        // No registry lookup is passed to assemble.
        ItemStack out = elastic.assemble(in, null);
        // The output keeps its sweat and gains the elastic flag, fitting up to weight 23.
        assertEquals(ClothingWear.NONE.withSweat(50).withElastic(), ClothingWear.of(out));
        assertEquals(23, ClothingWear.of(out).fitsUpTo());
        // Rejected cases: already elastic, a second slime ball, a skirt instead of jeans, and no
        // string.
        assertFalse(elastic.matches(grid(out, slime, string), host.player.level()), "already elastic");
        assertFalse(elastic.matches(grid(jeans, slime, slime.copy(), string), host.player.level()));
        assertFalse(elastic.matches(grid(new ItemStack(Clothing.SKIRT.get()), slime, string), host.player.level()));
        assertFalse(elastic.matches(grid(jeans, slime), host.player.level()));
        // Needs a 2 × 2 grid; 1 × 2 is too small.
        assertTrue(elastic.canCraftInDimensions(2, 2) && !elastic.canCraftInDimensions(1, 2));

        CustomRecipe letOut = recipe("let_out_armour");
        // Chest and boots are built directly from one ad-hoc material with diamond as its
        // ingredient, not from registered items.
        ArmorMaterial iron = new ArmorMaterial(() -> Ingredient.of(Items.DIAMOND), List.of());
        ItemStack chest = new ItemStack(new ArmorItem(Holder.direct(iron), EquipmentSlot.CHEST, new Item.Properties()));
        ItemStack boots = new ItemStack(new ArmorItem(Holder.direct(iron), EquipmentSlot.FEET, new Item.Properties()));
        ItemStack gem = new ItemStack(Items.DIAMOND);
        in = grid(chest, gem, gem.copy());
        assertTrue(letOut.matches(in, host.player.level()));
        ItemStack done = letOut.assemble(in, null);
        assertTrue(LetOutArmourRecipe.letOut(done) && !LetOutArmourRecipe.letOut(chest));
        // Rejected cases: already let out, one diamond, three diamonds, boots, and string in place
        // of a diamond.
        assertFalse(letOut.matches(grid(done, gem, gem.copy()), host.player.level()), "already let out");
        assertFalse(letOut.matches(grid(chest, gem), host.player.level()));
        assertFalse(letOut.matches(grid(chest, gem, gem.copy(), gem.copy()), host.player.level()));
        assertFalse(letOut.matches(grid(boots, gem, gem.copy()), host.player.level()));
        assertFalse(letOut.matches(grid(chest, gem, string), host.player.level()));
    }
}
