/*
 * Mirrors each player's wardrobe on the client and lets a local preview override the local
 * player's entry. register plugs client lookups (weight, belly bob, lying state) into shared
 * classes as lambdas. It also registers the wardrobe and belly screens and a tint for clothing
 * items, and subscribes this class's handlers to the game bus. Those handlers add wardrobe and
 * belly buttons whenever the inventory screen opens; before each frame they realign the buttons
 * and show the belly button only when the player's weight yields belly slots. sendCustomize sends
 * the skin choice, and when custom is set it also sends clothes cut from the player's textures.
 */
package com.miroto.mod.client;

import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingItem;
import com.miroto.mod.clothing.CustomizePacket;
import com.miroto.mod.clothing.OpenWardrobePacket;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.clothing.WardrobeMenu;
import com.miroto.mod.clothing.WardrobeSyncPacket;
import com.miroto.mod.event.BellyPillow;
import com.miroto.mod.event.BellyShelf;
import com.miroto.mod.event.BellyStorage;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.PlayerActionPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client side of the wardrobe. */
public final class ClothingClient {
    private ClothingClient() {}

    /** Per-player wardrobe mirror, keyed by entity id. */
    private static final Map<Integer, Wardrobe> WARDROBES = new HashMap<>();

    /** Live preview: shown on the local player instead of the synced wardrobe. */
    public static Wardrobe preview;

    public static Wardrobe wardrobe(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // The preview applies only to the local player's id; other ids, or no preview, read the
        // synced map, which yields null for an entity never synced.
        return preview != null && mc.player != null && mc.player.getId() == entityId
                ? preview : WARDROBES.get(entityId);
    }

    public static void onSync(WardrobeSyncPacket p) {
        // Each sync replaces the whole stored wardrobe for that entity.
        WARDROBES.put(p.entityId(), p.wardrobe());
    }

    /** Sends the customize choice; when custom, also ships clothes cut from the player's own textures. */
    public static void sendCustomize(boolean custom, int skin, int underwear) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // A non-custom choice still sends two empty arrays, so the packet always carries both
        // fields.
        byte[][] own = custom ? ClothingTextures.cutOwnClothes(mc.player) : new byte[][] {new byte[0], new byte[0]};
        PacketDistributor.sendToServer(new CustomizePacket(custom, skin, underwear, own[0], own[1]));
    }

    // region wiring

    public static void register(IEventBus modBus) {
        // client-side hooks: local weight, belly shelf weight and bob, lying state
        Clothing.localWeight = () -> {
            Minecraft mc = Minecraft.getInstance();
            // -1 means there is no local player, which keeps it distinct from weight 0.
            return mc.player == null ? -1 : ClientWeightCache.get(mc.player.getId());
        };
        BellyShelf.clientWeight = p -> ClientWeightCache.get(p.getId());
        // Bob adds half the breath value to 0.6 of the belly jiggle, then divides the sum by 16.
        BellyShelf.clientBob = p -> (Breath.get(p, 0f) * 0.5f + JiggleState.get(p.getId(), 0f).belly() * 0.6f) / 16f;
        BellyPillow.clientLying = p -> WeightAnimations.isLying(p.getId());

        // Registers the static @SubscribeEvent handlers below, onInit and onRender.
        NeoForge.EVENT_BUS.register(ClothingClient.class);
        modBus.addListener((RegisterMenuScreensEvent e) -> e.register(
                Clothing.WARDROBE_MENU.get(),
                (WardrobeMenu m, net.minecraft.world.entity.player.Inventory inv,
                        net.minecraft.network.chat.Component t) -> new WardrobeScreen(m, inv, t)));
        modBus.addListener((RegisterMenuScreensEvent e) -> e.register(
                BellyStorage.MENU.get(),
                (BellyStorage.Menu m, net.minecraft.world.entity.player.Inventory inv,
                        net.minecraft.network.chat.Component t) -> new BellyScreen(m, inv, t)));
        // Tints layer 0 of each clothing item with that item's colour forced fully opaque; other
        // layers return white, which leaves them untinted. The tint covers every item in
        // WeightItems.ITEMS that is a ClothingItem.
        modBus.addListener((net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Item e) ->
                e.register((stack, layer) -> layer == 0
                        && stack.getItem() instanceof ClothingItem c
                                ? net.minecraft.util.FastColor.ARGB32.opaque(c.color(stack)) : 0xFFFFFFFF,
                        WeightItems.ITEMS.getEntries().stream()
                                .map(h -> h.get())
                                .filter(i -> i instanceof ClothingItem)
                                .toArray(net.minecraft.world.level.ItemLike[]::new)));
    }

    /** Adds the wardrobe (cake) and belly (bread) buttons to the inventory screen. */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post e) {
        if (e.getScreen() instanceof InventoryScreen inv) {
            // The wardrobe button sits 126 pixels right of the inventory's left edge and 22 above
            // mid-height; the belly button goes 22 pixels further right.
            int x = inv.getGuiLeft() + 126, y = inv.height / 2 - 22;
            CakeButton b = new CakeButton(x, y);
            b.setTooltip(net.minecraft.client.gui.components.Tooltip
                    .create(net.minecraft.network.chat.Component.translatable("container.miroto.wardrobe")));
            e.addListener(b);

            CakeButton belly = new CakeButton(x + 22, y, new net.minecraft.world.item.ItemStack(Items.BREAD),
                    () -> PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.OPEN_BELLY)));
            belly.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    net.minecraft.network.chat.Component.literal("Belly")));
            // The flag is set after construction because the constructor takes no such parameter;
            // onRender uses it to tell the two buttons apart.
            belly.belly = true;
            e.addListener(belly);
        }
    }

    /** The belly button only appears when this weight has slots to open. */
    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre e) {
        if (e.getScreen() instanceof InventoryScreen inv) {
            for (var child : inv.children()) {
                if (child instanceof CakeButton b) {
                    // X is reapplied every frame because the inventory's left edge can shift while
                    // the screen is open, for example when the recipe book opens.
                    b.setX(inv.getGuiLeft() + 126 + (b.belly ? 22 : 0));
                    // Visibility follows the cached weight live: the belly button hides whenever
                    // BellyStorage.slots returns zero for that weight.
                    if (b.belly && net.minecraft.client.Minecraft.getInstance().player != null)
                        b.visible = BellyStorage.slots(ClientWeightCache.get(
                                net.minecraft.client.Minecraft.getInstance().player.getId())) > 0;
                }
            }
        }
    }

    static final class CakeButton extends net.minecraft.client.gui.components.Button {
        private final net.minecraft.world.item.ItemStack icon;
        /**
         * True only for the belly button; the wardrobe button leaves it false.
         */
        boolean belly;

        /**
         * Wardrobe variant: a cake icon whose click sends OpenWardrobePacket.
         */
        CakeButton(int x, int y) {
            this(x, y, new net.minecraft.world.item.ItemStack(Items.CAKE),
                    () -> PacketDistributor.sendToServer(new OpenWardrobePacket()));
        }

        CakeButton(int x, int y, net.minecraft.world.item.ItemStack icon, Runnable action) {
            // Fixed 20x18 size with no label, so the icon drawn in renderWidget is the button's
            // only face.
            super(x, y, 20, 18, net.minecraft.network.chat.Component.empty(),
                    b -> action.run(), DEFAULT_NARRATION);
            this.icon = icon;
        }

        @Override
        protected void renderWidget(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
            // bevelled slot-style button with the item icon drawn on it
            int x = getX(), y = getY(), bg = isHoveredOrFocused() ? 0xFFA0A0A0 : 0xFF8B8B8B;
            // Hovered or focused buttons get a lighter fill; light lines along the top and left
            // and dark lines along the bottom and right form the bevel.
            g.fill(x, y, x + width, y + height, bg);
            g.fill(x, y, x + width - 1, y + 1, 0xFFFFFFFF);               // light
            g.fill(x, y, x + 1, y + height - 1, 0xFFFFFFFF);
            g.fill(x + 1, y + height - 1, x + width, y + height, 0xFF373737); // shadow
            g.fill(x + width - 1, y + 1, x + width, y + height, 0xFF373737);
            // The 16-pixel item is inset 2 px across and 1 px down, which centres it in the 20x18
            // button.
            g.renderItem(icon, x + 2, y + 1);
        }
    }

    // endregion
}
