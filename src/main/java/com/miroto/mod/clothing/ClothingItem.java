/*
 * A garment item that always stacks to one and knows its wardrobe slot, its style id, a default
 * colour and whether it covers the hips. Its tooltip is built from the ClothingWear component.
 * Clicking a sewing kit onto it in an inventory slot mends a popped button and/or a split seam; on
 * an intact, sized garment the same click lets it out one size instead. Both actions cost one kit
 * durability plus a button or a wool, except in creative. Using a sweaty garment on a water
 * cauldron clears the sweat and lowers the water. The client only consumes the interaction, while
 * the server changes the stack and calls slot.setChanged so the owning container sees the edit.
 */
package com.miroto.mod.clothing;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * A piece of clothing worn in one wardrobe slot.
 */
public class ClothingItem extends Item {
    private final ClothingSlot slot;
    /** Item id of the garment. */
    private final String style;
    private final int defaultColor;

    /** Whether the garment covers the hips. */
    private final boolean coversHips;

    public ClothingItem(ClothingSlot slot, String style, int defaultColor, boolean coversHips, Properties props) {
        // Stack size is forced to one whatever the passed properties say.
        super(props.stacksTo(1));
        this.slot = slot;
        this.style = style;
        this.defaultColor = defaultColor;
        this.coversHips = coversHips;
    }

    public ClothingSlot slot() { return slot; }

    public String style() { return style; }

    public boolean coversHips() { return coversHips; }

    /** Styles that count as swimwear. */
    private static final Set<String> SWIMWEAR = Set.of("bikini_top", "bikini_bottom", "one_piece", "tankini", "swim_trunks", "speedo");

    /**
     * Swimwear is decided by the style string, not by the slot.
     */
    public boolean swimwear() { return SWIMWEAR.contains(style); }

    public static boolean isSwimwear(ItemStack stack) {
        // Any stack whose item is not a ClothingItem, including an empty stack, counts as not
        // swimwear.
        return stack.getItem() instanceof ClothingItem c && c.swimwear();
    }

    /**
     * DyedItemColor.getOrDefault returns the stored dye RGB when the stack has one, and the
     * default otherwise.
     */
    public int color(ItemStack stack) {
        // Dyed colour if set, else the item's default.
        return DyedItemColor.getOrDefault(stack, defaultColor);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Wardrobe: " + slot.label).withStyle(ChatFormatting.GRAY));
        if (swimwear()) {
            tooltip.add(Component.literal("Stretches to fit any size").withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.literal("Swim faster while wearing it").withStyle(ChatFormatting.DARK_GRAY));
        }
        if (stack.has(Clothing.PATTERN.get())) tooltip.add(Component.literal("Cut from your own skin").withStyle(ChatFormatting.DARK_GRAY));

        ClothingWear wear = ClothingWear.of(stack);
        if (wear.elastic()) {
            tooltip.add(Component.literal("Elastic waistband").withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("For the committed.").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        if (ClothingWear.sized(stack)) {
            tooltip.add(Component.literal("Size: " + wear.sizeName() + " (fits up to weight " + wear.fitsUpTo() + ")")
                    .withStyle(ChatFormatting.GRAY));
            if (wear.burst()) tooltip.add(Component.literal("Burst at the seams").withStyle(ChatFormatting.RED));
            // The let-out hint appears only while the garment is below MAX_SIZE, the same limit
            // letOut enforces.
            if (wear.size() < ClothingWear.MAX_SIZE)
                tooltip.add(Component.literal("Sewing kit + a wool in your inventory: let it out a size")
                        .withStyle(ChatFormatting.DARK_GRAY));
        }

        if (wear.popped()) tooltip.add(Component.literal("Button popped off").withStyle(ChatFormatting.RED));
        if (wear.split()) tooltip.add(Component.literal("Split down the back").withStyle(ChatFormatting.RED));
        if (wear.popped() || wear.split())
            tooltip.add(Component.literal("Click a sewing kit onto it to mend")
                    .withStyle(ChatFormatting.DARK_GRAY));

        // Notch 0 shows no line, and that is the notch WornContainer gives a newly worn belt. The
        // looseness check runs against the client-side localWeight, so it stays off while the
        // weight is unknown.
        if (slot == ClothingSlot.BELT && wear.notch() > 0) {
            Component line = Component.literal("Notch " + wear.notch() + "/5").withStyle(ChatFormatting.GOLD);
            tooltip.add(line);
            if (Clothing.beltLoose(wear.notch()))
                tooltip.add(Component.literal("Loose").withStyle(ChatFormatting.YELLOW));
        }

        if (ClothingWear.zips(stack)) {
            tooltip.add(Component.literal(wear.zipped() ? "Zipped up (as far as it goes)" : "Unzipped")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("Right-click it in the wardrobe to zip").withStyle(ChatFormatting.DARK_GRAY));
        }
        // Stage 2 reads as soaked, and any other positive stage as stains.
        if (wear.sweatStage() > 0) {
            tooltip.add(Component.literal(wear.sweatStage() == 2 ? "Soaked with sweat" : "Sweat stains")
                    .withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.literal("Wash it in a water cauldron").withStyle(ChatFormatting.DARK_GRAY));
        }
    }


    // Clicking a sewing kit onto a garment mends a popped button (using a
    // button from the inventory) and a split seam; an intact garment is let out.
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack kit, Slot slot,
                                            ClickAction action, Player player, SlotAccess carried) {
        // Returning false on a right click or on a stack other than the kit lets the normal slot
        // click go ahead.
        if (action != ClickAction.PRIMARY || !kit.is(Clothing.SEWING_KIT.get())) return false;
        ClothingWear wear = ClothingWear.of(stack);
        // An intact garment goes to letOut, which returns false for unsized garments so the click
        // is passed on.
        if (!wear.popped() && !wear.split()) return letOut(stack, kit, slot, player, wear);
        // The client returns true without checks so it does not predict a slot swap, and the
        // server decides the outcome.
        if (player.level().isClientSide) return true; // consume the click, let the server handle it

        // A button is taken only when one is actually popped.
        boolean button = wear.popped() && takeButton(player);
        // Example: a popped button, no button in the inventory and no split seam means there is
        // nothing to mend, so the kit loses no durability. If the seam is split too, the seam is
        // still stitched and mended(false) keeps the button missing.
        if (wear.popped() && !button && !wear.split()) {
            player.displayClientMessage(Component.literal("You need a button to sew back on."), true);
            return true;
        }
        stack.set(Clothing.WEAR.get(), wear.mended(button));
        // Past the client check, the level and player are the server-side instances these casts
        // expect.
        kit.hurtAndBreak(1, (ServerLevel) player.level(), (ServerPlayer) player, i -> {});
        // Marking the slot changed lets a container such as WornContainer write the mended stack
        // back and sync it.
        slot.setChanged();
        player.level().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0f, 1.4f);

        // The message checks the pre-mend wear and whether a button was taken, telling the player
        // if a button is still missing.
        player.displayClientMessage(Component.literal(
                wear.popped() && !button
                        ? "Seam stitched. Still missing a button."
                        : "Good as new. For now."), true);
        return true;
    }

    /**
     * Lets a sized garment out one size, using one wool and one kit durability.
     */
    private static boolean letOut(ItemStack stack, ItemStack kit, Slot slot, Player player, ClothingWear wear) {
        // Unsized garments return false, so the click is handled as usual.
        if (!ClothingWear.sized(stack)) return false;
        // The client returns true before any checks, so the click is consumed even when the server
        // then refuses.
        if (player.level().isClientSide) return true;

        // The size limit is checked before a wool is taken, so a refused let-out wastes no wool.
        if (wear.size() >= ClothingWear.MAX_SIZE) {
            player.displayClientMessage(Component.literal("It can't be let out any further. It's already a tent."), true);
            return true;
        }
        if (!takeWool(player)) {
            player.displayClientMessage(Component.literal("You need a wool to let it out with."), true);
            return true;
        }
        // letOut() on the wear record gives the next size, and its name and fit limit go into the
        // confirmation message.
        ClothingWear next = wear.letOut();
        stack.set(Clothing.WEAR.get(), next);
        kit.hurtAndBreak(1, (ServerLevel) player.level(), (ServerPlayer) player, i -> {});
        slot.setChanged();
        player.level().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0f, 1.1f);
        player.displayClientMessage(Component.literal("Let out to " + next.sizeName() + ". Fits up to weight " + next.fitsUpTo() + "."), true);
        return true;
    }

    /** Takes one wool of any colour from the inventory. */
    private static boolean takeWool(Player player) {
        if (player.getAbilities().instabuild) return true; // creative needs no supplies
        Inventory inv = player.getInventory();
        // The whole inventory container is scanned in slot order, and the first stack tagged as
        // wool loses one item.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.WOOL)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Takes one button from the inventory. */
    private static boolean takeButton(Player player) {
        if (player.getAbilities().instabuild) return true; // creative needs no supplies
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.BUTTONS)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    // Using a sweaty garment on a water cauldron washes it and lowers the water level.
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext ctx) {
        net.minecraft.world.level.block.state.BlockState state =
                ctx.getLevel().getBlockState(ctx.getClickedPos());
        ItemStack stack = ctx.getItemInHand();
        ClothingWear wear = ClothingWear.of(stack);
        // A non-cauldron block or a sweat-free garment falls through to PASS.
        if (state.is(net.minecraft.world.level.block.Blocks.WATER_CAULDRON) && wear.sweat() != 0) {
            if (!ctx.getLevel().isClientSide) {
                stack.set(Clothing.WEAR.get(), wear.withSweat(0));
                // lowerFillLevel drops the cauldron by one level, and at the lowest level it
                // becomes an empty cauldron.
                net.minecraft.world.level.block.LayeredCauldronBlock.lowerFillLevel(
                        state, ctx.getLevel(), ctx.getClickedPos());
                ctx.getLevel().playSound(null, ctx.getClickedPos(),
                        SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.0f, 1.2f);
            }
            // sidedSuccess makes the client play the swing and the server report the use as
            // consumed.
            return net.minecraft.world.InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
        }

        return net.minecraft.world.InteractionResult.PASS;
    }
}
