/*
 * Keeps food in a per-player nine-stack belly list held in Physique stats and exposes it through a
 * menu. Each server tick, items in slots beyond the weight's open count are dropped at the
 * player's feet. A digest counter then runs while any open slot holds food, and every 1200 ticks
 * it eats one item from the first filled slot and passes its calories to WeightEventHandler. Store
 * wraps the live list as a Container for the server-side menu. The menu's two data slots carry
 * digest progress and the open count to the client, which uses them to hide and gate slots. A
 * dimension change drops the whole belly.
 */
package com.miroto.mod.event;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.food.FoodCalorieValues;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The belly bag: a food-only inventory that opens up at higher weights.
 * Stored food slowly digests into calories; slots lost to weight loss, and
 * the whole belly on a dimension change, bring their contents back up.
 */
public class BellyStorage {
    public static final int MAX_SLOTS = 9;
    /** Belly slots: none below 8, then unlock as she fills out. */
    public static int slots(int weight) {
        // Weight 7 gives 0 slots, 8–13 give 3, 14–19 give 6, and 20 or more give 9. UNLOCK_WEIGHT
        // is a compile-time constant, so using it above its declaration still reads 8.
        return weight >= 20 ? MAX_SLOTS : weight >= 14 ? 6 : weight >= UNLOCK_WEIGHT ? 3 : 0;
    }

    public static final int UNLOCK_WEIGHT = 8;
    /** 60s of digestion per item. */
    public static final int DIGEST_TICKS = 1200;

    /** Any food item goes down; non-food is refused. */
    public static boolean isFood(ItemStack stack) {
        // An item counts as food when it carries the FOOD data component, whatever the item is.
        return stack.get(net.minecraft.core.component.DataComponents.FOOD) != null;
    }

    public static final net.neoforged.neoforge.registries.DeferredRegister<MenuType<?>> MENUS =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.MENU, "miroto");

    /**
     * Menu::new here resolves to the two-argument client constructor, which is what MenuType needs
     * to build the screen side.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<Menu>> MENU =
            MENUS.register("belly", () -> new MenuType<>(Menu::new,
                    net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    /**
     * The MENUS register must be attached to the mod bus before MENU.get() is called, or building
     * a menu fails.
     */
    public static void register(net.neoforged.bus.api.IEventBus bus) { MENUS.register(bus); }

    public static void open(ServerPlayer sp) {
        // Below weight 8 no slots are open, so nothing opens.
        if (slots(WeightCapability.getWeightLevel(sp)) == 0) return;
        sp.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> new Menu(id, inv, new Store(sp), data(sp)),
                net.minecraft.network.chat.Component.literal("Belly")));
    }

    /** Live sync for the screen: 0 = digest progress, 1 = unlocked slots. */
    private static net.minecraft.world.inventory.ContainerData data(ServerPlayer sp) {
        // Values are read live on every query and set is ignored, since the server owns both
        // numbers. Index 0 is digest ticks and any other index is the open slot count.
        return new net.minecraft.world.inventory.ContainerData() {
            public int get(int i) {
                return i == 0 ? Physique.stats(sp).digest
                        : slots(WeightCapability.getWeightLevel(sp));
            }
            public void set(int i, int v) {}
            public int getCount() { return 2; }
        };
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Physique.Stats s = Physique.stats(sp);
        int open = slots(WeightCapability.getWeightLevel(sp));

        // Slots closed by weight loss bring their contents back up onto the
        // ground; nothing vanishes.
        for (int i = open; i < MAX_SLOTS; i++) {
            if (!s.belly.get(i).isEmpty()) {
                sp.drop(s.belly.get(i).copy(), false);
                s.belly.set(i, ItemStack.EMPTY);
                sp.level().playSound(null, sp.blockPosition(),
                        SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1.0f, 1.4f);
                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "*hic* Something came back up."), true);
            }
        }

        // full starts true only when some slots are open, so a player with no slots never counts
        // as stuffed.
        boolean any = false, full = open > 0;
        for (int i = 0; i < open; i++) {
            if (s.belly.get(i).isEmpty()) full = false;
            else any = true;
        }
        // An empty belly resets the counter, so new food always waits a full 1200 ticks.
        if (!any) { s.digest = 0; return; }
        if (full && sp.tickCount % 100 == 0) Expression.mood(sp, Expression.Mood.STUFFED);

        // The counter is bumped before the check, so digestion fires on the 1200th consecutive
        // tick with food inside.
        if (++s.digest < DIGEST_TICKS) return;
        s.digest = 0;
        // Digest one item from the first filled slot into calories.
        for (int i = 0; i < open; i++) {
            ItemStack food = s.belly.get(i);
            if (food.isEmpty()) continue;
            // Calories are read before shrinking, so a one-item stack is priced before it turns
            // empty.
            int cal = FoodCalorieValues.getCalories(food);
            // shrink changes the stack in the list in place, so no set call is needed.
            food.shrink(1);
            WeightEventHandler.consumeCalories(sp, cal);
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.GENERIC_DRINK,
                    SoundSource.PLAYERS, 0.6f, 0.4f);
            // Returning here eats only one item per cycle, from the lowest-numbered filled slot.
            return;
        }
    }

    /** Changing dimension brings the whole belly back up. */
    @SubscribeEvent
    public void onDimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Physique.Stats s = Physique.stats(sp);
        boolean any = false;
        // All nine slots are scanned, not just the open ones, and the message shows only if
        // something came up.
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (!s.belly.get(i).isEmpty()) {
                sp.drop(s.belly.get(i).copy(), false);
                s.belly.set(i, ItemStack.EMPTY);
                any = true;
            }
        }
        if (any) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "The portal didn't agree with you. It all came up."), true);
    }

    /** Server-side view of her live belly list; slot edits write straight
     *  through. */
    static final class Store implements net.minecraft.world.Container {
        private final ServerPlayer sp;
        Store(ServerPlayer sp) { this.sp = sp; }
        /**
         * The list is fetched from the stats on every call rather than cached, so edits always
         * reach the player's current belly list.
         */
        private net.minecraft.core.NonNullList<ItemStack> items() { return Physique.stats(sp).belly; }

        public int getContainerSize() { return MAX_SLOTS; }
        public boolean isEmpty() { return items().stream().allMatch(ItemStack::isEmpty); }
        public ItemStack getItem(int i) { return items().get(i); }
        public ItemStack removeItem(int i, int amount) {
            return net.minecraft.world.ContainerHelper.removeItem(items(), i, amount);
        }
        public ItemStack removeItemNoUpdate(int i) {
            return net.minecraft.world.ContainerHelper.takeItem(items(), i);
        }
        public void setItem(int i, ItemStack stack) { items().set(i, stack); }
        /**
         * No dirty marking is needed because every write goes straight into the live list.
         */
        public void setChanged() {}
        public boolean stillValid(net.minecraft.world.entity.player.Player p) { return true; }
        public void clearContent() { items().clear(); }
    }

    public static class Menu extends net.minecraft.world.inventory.AbstractContainerMenu {
        private final net.minecraft.world.inventory.ContainerData data;

        /** How many belly slots are open: 0 / 3 / 6 / 9 by weight. */
        public int unlocked() { return data.get(1); }
        /** Digestion progress as a fraction of DIGEST_TICKS. */
        public float digest() { return data.get(0) / (float) DIGEST_TICKS; }

        /** Client ctor: contents arrive through slot sync, and the data
         *  slots tell the client how many slots are open. */
        public Menu(int id, net.minecraft.world.entity.player.Inventory inv) {
            // On the client the container starts as nine empty stacks and two zeroed data values;
            // the server fills both through slot and data sync.
            this(id, inv, new net.minecraft.world.SimpleContainer(MAX_SLOTS),
                    new net.minecraft.world.inventory.SimpleContainerData(2));
        }

        public Menu(int id, net.minecraft.world.entity.player.Inventory inv,
                    net.minecraft.world.Container belly,
                    net.minecraft.world.inventory.ContainerData data) {
            super(MENU.get(), id);
            this.data = data;
            // Registering the data slots is what syncs digest progress and the open count to the
            // client.
            addDataSlots(data);

            for (int i = 0; i < MAX_SLOTS; i++) {
                final int index = i;
                // Belly slots form a 3×3 grid 18 pixels apart: index 4 sits at (80, 35). mayPlace
                // and isActive both compare against unlocked(), so locked slots are hidden and
                // refuse items.
                addSlot(new net.minecraft.world.inventory.Slot(belly, i, 62 + (i % 3) * 18, 17 + (i / 3) * 18) {
                    public boolean mayPlace(ItemStack stack) {
                        return index < unlocked() && isFood(stack);
                    }
                    public boolean isActive() { return index < unlocked(); }
                });
            }
            // Inventory indices 9–35 become menu slots 9–35 and hotbar 0–8 becomes menu slots
            // 36–44, after the nine belly slots.
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new net.minecraft.world.inventory.Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            for (int col = 0; col < 9; col++)
                addSlot(new net.minecraft.world.inventory.Slot(inv, col, 8 + col * 18, 142));
        }

        public net.minecraft.world.item.ItemStack quickMoveStack(
                net.minecraft.world.entity.player.Player player, int index) {
            var slot = this.slots.get(index);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            var stack = slot.getItem();
            var copy = stack.copy();
            // Menu slots 0–8 are the belly, and shift-clicking them moves stacks into the player's
            // slots, filling from the end.
            if (index < MAX_SLOTS) {
                if (!moveItemStackTo(stack, MAX_SLOTS, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                // Only food goes down, and only into slots that are open.
                if (!BellyStorage.isFood(stack)) return ItemStack.EMPTY;
                if (!moveItemStackTo(stack, 0, unlocked(), false)) return ItemStack.EMPTY;
            }
            // Returning the copy tells the caller something moved; ItemStack.EMPTY ends the
            // shift-click loop.
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
            return copy;
        }

        public boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }
    }
}
