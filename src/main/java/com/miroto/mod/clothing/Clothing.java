/*
 * Registers the clothing data components, the wardrobe menu, the garment and sewing-kit items, two
 * recipe serializers and the wardrobe player attachment, and holds the server-side logic that
 * reads, writes and broadcasts each player's wardrobe. Every write goes through set, which stores
 * the attachment and then calls sync, so the wearer and everyone tracking them receive a
 * WardrobeSyncPacket. Login, respawn, dimension-change and start-of-tracking events resend that
 * packet. The wardrobe menu edits a WornContainer, whose setChanged writes its slots back through
 * set. A tick handler checks every ten ticks whether a player in water wears swimwear, and adds or
 * removes a water-movement modifier to match.
 */
package com.miroto.mod.clothing;

import com.mojang.serialization.Codec;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.item.WeightItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// Clothing items, the per-player wardrobe attachment and its syncing.
public final class Clothing {
    /**
     * Holds only static members and registers, so it cannot be instantiated from outside.
     */
    private Clothing() {}

    // ---- Data components -----------------------------------------------

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "miroto");

    /** Which skin a clothing item was cut from. */
    public static final Supplier<DataComponentType<SkinPattern>> PATTERN = COMPONENTS.register(
            "skin_pattern", () -> DataComponentType.<SkinPattern>builder()
                    .persistent(SkinPattern.CODEC)
                    .networkSynchronized(SkinPattern.STREAM_CODEC).build());

    /** How a clothing item currently fits: size, burst seams, popped button,
     * split seam, belt notch, sweat. */
    public static final Supplier<DataComponentType<ClothingWear>> WEAR = COMPONENTS.register(
            "clothing_wear", () -> DataComponentType.<ClothingWear>builder()
                    .persistent(ClothingWear.CODEC)
                    .networkSynchronized(ClothingWear.STREAM_CODEC).build());

    /**
     * Boolean component, stored through the codec boolean on disk and sent to clients as a
     * byte-buffer boolean.
     */
    public static final Supplier<DataComponentType<Boolean>> LET_OUT = COMPONENTS.register(
            "let_out", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL).build());

    // ---- The wardrobe (server-held, player attachment) -------------------

    /** What the player wears; kept across death. */
    public static final Supplier<AttachmentType<Wardrobe>> WARDROBE = WeightCapability.ATTACHMENT_TYPES.register(
            "wardrobe", () -> AttachmentType.builder(() -> Wardrobe.NONE)
                    .serialize(Wardrobe.CODEC)
                    .copyOnDeath()
                    .build());

    // ---- Menus -----------------------------------------------------------

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "miroto");

    /**
     * The client-side factory builds WardrobeMenu from only the window id and inventory. On the
     * server, openWardrobe builds it with a WornContainer instead.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WardrobeMenu>> WARDROBE_MENU =
            MENUS.register("wardrobe", () -> new MenuType<>(WardrobeMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // ---- The items --------------------------------------------------------
    public static final DeferredItem<ClothingItem> JACKET = item("jacket", ClothingSlot.JACKET, 0x4A5A78, false);
    /**
     * Each garment passes its id, the wardrobe slot it fills, a default RGB colour used when
     * undyed, and whether it covers the hips. HOODIE and SWEATER below reuse the JACKET and SHIRT
     * slots.
     */
    public static final DeferredItem<ClothingItem> SHIRT  = item("shirt",  ClothingSlot.SHIRT,  0xE8E8E8, false);
    public static final DeferredItem<ClothingItem> PANTS  = item("pants",  ClothingSlot.PANTS,  0x3B4F8C, true);
    public static final DeferredItem<ClothingItem> SHOES  = item("shoes",  ClothingSlot.SHOES,  0x5A3A22, false);
    public static final DeferredItem<ClothingItem> BELT   = item("belt",   ClothingSlot.BELT,   0x3A2616, false);
    public static final DeferredItem<ClothingItem> HOODIE = item("hoodie", ClothingSlot.JACKET, 0x6B6B6B, false);
    public static final DeferredItem<ClothingItem> SWEATER = item("sweater", ClothingSlot.SHIRT, 0x8C2F39, false);
    public static final DeferredItem<ClothingItem> TANK_TOP = item("tank_top", ClothingSlot.SHIRT, 0xF0F0F0, false);

    /**
     * DRESS fills the SHIRT slot but is still flagged as covering the hips.
     */
    public static final DeferredItem<ClothingItem> DRESS   = item("dress",    ClothingSlot.SHIRT,  0xC04870, true);
    public static final DeferredItem<ClothingItem> SHORTS  = item("shorts",   ClothingSlot.PANTS,  0x7A6A4F, true);
    public static final DeferredItem<ClothingItem> SKIRT   = item("skirt",    ClothingSlot.PANTS,  0x2E2E48, true);
    public static final DeferredItem<ClothingItem> BOOTS   = item("boots",    ClothingSlot.SHOES,  0x3A2A1E, false);
    // Swimwear (see ClothingItem.SWIMWEAR).
    public static final DeferredItem<ClothingItem> BIKINI_TOP = item("bikini_top",  ClothingSlot.SHIRT, 0xE04A6A, false);
    /**
     * Swimwear is detected by matching these id strings against ClothingItem.SWIMWEAR. Renaming an
     * id here without changing that set would drop the item from swimwear checks and from the swim
     * boost.
     */
    public static final DeferredItem<ClothingItem> BIKINI_BOTTOM = item("bikini_bottom", ClothingSlot.PANTS, 0xE04A6A, true);
    public static final DeferredItem<ClothingItem> ONE_PIECE = item("one_piece", ClothingSlot.SHIRT, 0x2A7FBF, true);
    public static final DeferredItem<ClothingItem> TANKINI = item("tankini",  ClothingSlot.SHIRT, 0x3BB59A, false);
    public static final DeferredItem<ClothingItem> SWIM_TRUNKS = item("swim_trunks", ClothingSlot.PANTS, 0x2F7FD0, true);
    public static final DeferredItem<ClothingItem> SPEEDO = item("speedo", ClothingSlot.PANTS, 0x1E2E6E, true);

    /** The sewing kit: click it onto a garment to reattach a popped button,
     * restitch a split seam, or let an intact garment out a size. */
    public static final DeferredItem<Item> SEWING_KIT = WeightItems.ITEMS.register("sewing_kit",
            () -> new Item(new Item.Properties().durability(16)) {
                // The kit has 16 durability, and each mend or let-out in ClothingItem costs one
                // point.
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.literal("Click onto split or burst jeans to mend them")
                            .withStyle(ChatFormatting.GRAY));
                    tooltip.add(Component.literal("Sewing a button back on uses one from your inventory")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            });

    /**
     * The id is both the registry name and the item's style. swimwear() depends on that style
     * string, so the two must stay identical.
     */
    private static DeferredItem<ClothingItem> item(String id, ClothingSlot slot, int defaultColor, boolean coversHips) {
        return WeightItems.ITEMS.register(id,
                () -> new ClothingItem(slot, id, defaultColor, coversHips, new Item.Properties()));
    }

    // ---- Crafting recipes -------------------------------------------------

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "miroto");

    /**
     * Both recipes are special crafting recipes whose matching lives in their own classes, so the
     * serializer reads only the crafting category from JSON.
     */
    public static final Supplier<RecipeSerializer<ElasticRecipe>> ELASTIC_RECIPE = SERIALIZERS.register(
            "elastic_waistband", () -> new SimpleCraftingRecipeSerializer<>(ElasticRecipe::new));

    public static final Supplier<RecipeSerializer<LetOutArmourRecipe>> LET_OUT_RECIPE = SERIALIZERS.register(
            "let_out_armour", () -> new SimpleCraftingRecipeSerializer<>(LetOutArmourRecipe::new));

    /**
     * Must be called with the mod event bus before registration runs, or these three registers
     * never fill. The items and the wardrobe attachment go into registers owned by WeightItems and
     * WeightCapability, so this method does not hook them.
     */
    public static void register(net.neoforged.bus.api.IEventBus modBus) {
        SERIALIZERS.register(modBus);
        COMPONENTS.register(modBus);
        MENUS.register(modBus);
    }

    /** Weight used on the client for belt tooltips; -1 when unknown. */
    public static java.util.function.IntSupplier localWeight = () -> -1;

    /**
     * Example: with a belt fastened at notch 4, a weight whose notchFor is 2 gives 2 <= 2, so the
     * belt is loose; at notchFor 3 it is not. A notch of 0 (a freshly worn belt) is never loose.
     */
    public static boolean beltLoose(int notch, int weight) {
        if (notch <= 0 || weight < 0) return false; // <0 = unknown weight
        // Loose once the weight's own notch is at least two below the fastened one.
        return ClothingWear.notchFor(weight) <= notch - 2;
    }

    /** Client convenience: checks against {@link #localWeight}. */
    public static boolean beltLoose(int notch) {
        // localWeight defaults to -1, so this returns false until something replaces the supplier.
        return beltLoose(notch, localWeight.getAsInt());
    }

    // ---- Wear: the server holds the wardrobe ----

    public static Wardrobe get(ServerPlayer sp) {
        // When nothing has been stored yet, the attachment's default supplier yields
        // Wardrobe.NONE.
        return sp.getData(WARDROBE);
    }

    /**
     * Changes to the wardrobe should go through here. Calling setData directly would store the
     * change but send no packet, leaving clients showing the old clothes.
     */
    public static void set(ServerPlayer sp, Wardrobe w) {
        sp.setData(WARDROBE, w);
        sync(sp);
    }

    /** Tell the player (and anyone tracking them) what's on. */
    public static void sync(ServerPlayer sp) {
        // The packet carries the player's entity id, so each receiving client can apply it to the
        // right player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new WardrobeSyncPacket(sp.getId(), get(sp)));
    }

    /** Opens the wardrobe screen — lets you swap any slot. */
    public static void openWardrobe(ServerPlayer sp) {
        // The container is bound to the server player, so edits made in the menu land in that
        // player's attachment.
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new WardrobeMenu(id, inv, new WornContainer(sp)),
                Component.translatable("container.miroto.wardrobe")));
    }

    // ---- Customization ------------------------------------------------------

    /** Applies a customization packet: picks the underwear, hands out a shirt
     * and pants cut from the uploaded skin the first time, and stores the wardrobe. */
    public static void customize(ServerPlayer sp, CustomizePacket p) {
        // Before the starter clothes are given, the requested underwear must pass validUnderwear.
        // Once they have been given, the requested value is kept with its top byte cleared.
        Wardrobe w = get(sp);
        // Invalid underwear choices fall back to a random one.
        int underwear = w.given() ? p.underwear() & 0x00FFFFFF
                : Wardrobe.validUnderwear(p.underwear()) ? p.underwear()
                : Wardrobe.UNDERWEAR[sp.getRandom().nextInt(Wardrobe.UNDERWEAR.length)];

        // given turns true the first time a custom packet arrives, even if give() skips an item
        // because of bad image data, so the starter shirt and pants are offered only once. The
        // skin colour is masked to its low 24 bits, and the existing worn slots are carried over
        // unchanged.
        boolean given = w.given();
        if (p.custom() && !given) {
            given = true;
            give(sp, SHIRT.get(), p.shirt(), "Shirt");
            give(sp, PANTS.get(), p.pants(), "Pants");
        }
        set(sp, new Wardrobe(p.custom(), p.skin() & 0x00FFFFFF, underwear, given, w.slots()));

    }

    /** Gives one item cut from the uploaded skin data; drops it if the inventory is full. */
    private static void give(ServerPlayer sp, ClothingItem item, byte[] png, String what) {
        if (png.length == 0 || png.length > SkinPattern.MAX_BYTES) return; // size cap on uploaded data
        // decode returning null, or averageRgb returning a negative value, means the data gave no
        // usable colour, so no item is handed out.
        int[] px = SkinPattern.decode(png);
        if (px == null) return;
        int avg = SkinPattern.averageRgb(px);
        if (avg < 0) return;

        // The raw image bytes go into PATTERN, and the average colour becomes the stack's dye, so
        // color() reports it instead of the default.
        ItemStack stack = new ItemStack(item);
        stack.set(PATTERN.get(), new SkinPattern(png));
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(avg, false));
        // Custom names render in italics by default, so italics are switched off to make the name
        // look like a normal item name.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(sp.getGameProfile().getName() + "'s " + what)
                        .withStyle(s -> s.withItalic(false)));
        // Inventory.add returns false when the stack cannot be inserted. The stack is then dropped
        // near the player so the item is not lost.
        if (!sp.getInventory().add(stack)) sp.drop(stack, false);
    }

    /** The wardrobe menu's working copy of what's worn; every edit is written
     * back to the attachment and synced. */
    static final class WornContainer extends SimpleContainer {
        /**
         * The player whose attachment this container mirrors and writes back to.
         */
        private final ServerPlayer sp;
        /**
         * SimpleContainer.setItem calls setChanged. Without this flag, each slot filled in the
         * constructor would trigger a write-back and sync with a half-loaded list, and would run
         * the belt-notch reset.
         */
        private boolean loading = true;

        WornContainer(ServerPlayer sp) {
            // One container slot per wardrobe slot, indexed by ClothingSlot ordinal.
            super(Wardrobe.SLOTS);
            this.sp = sp;
            Wardrobe w = get(sp);
            // The loop stops at the shorter of SLOTS and the stored list, so a shorter saved list
            // leaves the remaining slots empty.
            for (int i = 0; i < Wardrobe.SLOTS && i < w.slots().size(); i++)
                setItem(i, w.slots().get(i).copy()); // ORDINAL = slot index; copy = no aliasing
            loading = false;
        }

        /**
         * Rebuilds the full list of worn stacks on every change and stores it through set, which
         * also syncs.
         */
        @Override
        public void setChanged() {
            super.setChanged();
            if (loading) return;
            List<ItemStack> worn = new ArrayList<>(Wardrobe.SLOTS);
            for (int i = 0; i < Wardrobe.SLOTS; i++) worn.add(getItem(i).copy());
            // A newly put-on belt starts at notch 0.
            int b = ClothingSlot.BELT.ordinal();
            // The menu's belt is compared with the stored belt before set overwrites it. Count and
            // components both count in ItemStack.matches, so any belt that differs from the stored
            // one (such as a newly placed one) gets notch 0. The reset applies to the copy written
            // to the attachment, not to the stack in the menu.
            if (!ItemStack.matches(worn.get(b), get(sp).get(ClothingSlot.BELT))) {
                if (!worn.get(b).isEmpty())
                    worn.get(b).set(WEAR.get(), ClothingWear.of(worn.get(b)).withNotch(0));
            }
            set(sp, get(sp).withSlots(worn)); // syncs
        }

        @Override
        public int getMaxStackSize() { return 1; } // one piece per slot
    }

    // Water movement bonus while in water wearing swimwear.
    private static final net.minecraft.resources.ResourceLocation SWIM_BOOST =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("miroto", "swimwear");

    /**
     * Returns false for a non-custom wardrobe even if swimwear is worn. Otherwise, one swimwear
     * piece in any slot is enough.
     */
    public static boolean inSwimwear(ServerPlayer sp) {
        Wardrobe w = get(sp);
        if (!w.custom()) return false;
        for (ClothingSlot s : ClothingSlot.values())
            if (ClothingItem.isSwimwear(w.get(s))) return true;
        return false;
    }


    /**
     * The handlers are instance methods, so an instance of this class, not the class itself, must
     * be registered on the game event bus.
     */
    public static class Events {
        @SubscribeEvent
        public void onTick(PlayerTickEvent.Post e) {
            // throttle: checked every 10 ticks
            if (!(e.getEntity() instanceof ServerPlayer sp) || (sp.tickCount % 10) != 0) return;
            // A player without this attribute is skipped.
            AttributeInstance attr = sp.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
            if (attr == null) return;
            // addTransientModifier throws when the same id is already present, so the hasModifier
            // checks keep a second add from failing. Transient modifiers are not saved, so the
            // boost is rebuilt by this check after reload. It adds 0.33 to water movement
            // efficiency.
            boolean boost = sp.isInWater() && inSwimwear(sp);
            if (boost && !attr.hasModifier(SWIM_BOOST))
                attr.addTransientModifier(new AttributeModifier(SWIM_BOOST, 0.33, AttributeModifier.Operation.ADD_VALUE));
            else if (!boost && attr.hasModifier(SWIM_BOOST))
                attr.removeModifier(SWIM_BOOST);
        }

        @SubscribeEvent
        public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
            // Sends the stored wardrobe to the player and to anyone already tracking them as soon
            // as they join.
            if (e.getEntity() instanceof ServerPlayer sp) sync(sp);
        }

        @SubscribeEvent
        public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
            // The wardrobe survives death (copyOnDeath), so re-broadcast it.
            if (e.getEntity() instanceof ServerPlayer sp) sync(sp);
        }

        /**
         * Resent after a dimension change, as on login and respawn.
         */
        @SubscribeEvent
        public void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
            if (e.getEntity() instanceof ServerPlayer sp) sync(sp);
        }

        @SubscribeEvent
        public void onStartTracking(PlayerEvent.StartTracking e) {
            // Tell anyone who can see a player about that player's current wardrobe.
            if (e.getTarget() instanceof ServerPlayer target
                    && e.getEntity() instanceof ServerPlayer watcher) {
                // Only the watcher is told, since the target's own client already holds this data.
                PacketDistributor.sendToPlayer(watcher,
                        new WardrobeSyncPacket(target.getId(), get(target)));
            }
        }
    }
}
