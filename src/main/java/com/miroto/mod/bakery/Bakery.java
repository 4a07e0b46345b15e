/*
 * Registers a villager profession and its job-site POI in the "miroto" namespace, then adds that
 * profession's trades. register must attach both deferred registers to the mod event bus before
 * any holder here is read. It also subscribes the static onTrades to the game event bus. Every
 * trade goes through buy or sell, which wrap it as a lazy listing.
 */
package com.miroto.mod.bakery;

import com.google.common.collect.ImmutableSet;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.item.WeightItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Baker profession and its own point of interest, the Baker's Oven. The profession only
 * accepts that POI as its job site.
 */
public class Bakery {

    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "miroto");
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "miroto");

    /**
     * Every block state of the oven matches this POI, so its properties never stop a match. The
     * two ints are the ticket count (one villager per oven) and the valid range.
     */
    public static final DeferredHolder<PoiType, PoiType> OVEN_POI = POI_TYPES.register("bakers_oven",
            () -> new PoiType(
                    ImmutableSet.copyOf(WeightBlocks.BAKERS_OVEN.get().getStateDefinition().getPossibleStates()),
                    1, 1));

    /**
     * Built from the holder's id, which exists before registration runs, so this key can be
     * created at class load.
     */
    public static final ResourceKey<PoiType> OVEN_POI_KEY =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, OVEN_POI.getId());

    /**
     * The empty sets mean no requested items and no secondary POI blocks; the work sound is the
     * butcher's.
     */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> BAKER = PROFESSIONS.register("baker",
            () -> new VillagerProfession("baker",
                    h -> h.is(OVEN_POI_KEY), h -> h.is(OVEN_POI_KEY),
                    ImmutableSet.of(), ImmutableSet.of(), SoundEvents.VILLAGER_WORK_BUTCHER));

    public static void register(IEventBus modEventBus) {
        POI_TYPES.register(modEventBus);
        PROFESSIONS.register(modEventBus);
        NeoForge.EVENT_BUS.register(Bakery.class);
    }

    @SubscribeEvent
    public static void onTrades(VillagerTradesEvent event) {
        // Other professions are left untouched; the map keys are villager levels 1 (Novice) to 5
        // (Master).
        if (event.getType() != BAKER.get()) return;
        Int2ObjectMap<List<VillagerTrades.ItemListing>> t = event.getTrades();

        // Novice: supplies -> staples.
        t.get(1).add(buy(() -> Items.WHEAT, 20, 16, 2));
        t.get(1).add(buy(() -> Items.EGG, 12, 16, 2));
        t.get(1).add(sell(() -> Items.BREAD, 6, 1, 16, 1));
        // Apprentice.
        t.get(2).add(buy(() -> Items.SUGAR, 16, 16, 10));
        t.get(2).add(sell(() -> Items.COOKIE, 10, 1, 16, 5));
        // Journeyman.
        t.get(3).add(buy(() -> Items.MILK_BUCKET, 1, 12, 20));
        t.get(3).add(sell(() -> Items.PUMPKIN_PIE, 3, 2, 12, 10));
        t.get(3).add(sell(WeightItems.GAIN_COOKIE::get, 3, 2, 12, 10));
        // Expert.
        t.get(4).add(sell(WeightItems.CREAM_PUFF::get, 2, 3, 12, 15));
        t.get(4).add(sell(() -> Items.CAKE, 1, 4, 12, 15));
        // Master.
        t.get(5).add(sell(WeightItems.TRIPLE_CAKE::get, 1, 8, 6, 30));
    }

    /**
     * Villager buys: the player gives count of the item for one emerald, e.g. 20 wheat for 1
     * emerald, 16 uses, 2 villager XP, 0.05 price multiplier. The supplier is read only when an
     * offer is built, so mod items resolve after registration.
     */
    private static VillagerTrades.ItemListing buy(Supplier<Item> item, int count, int uses, int xp) {
        return (entity, random) -> new MerchantOffer(new ItemCost(item.get(), count),
                new ItemStack(Items.EMERALD), uses, xp, 0.05f);
    }

    /**
     * Villager sells: the player pays emeralds for count of the item, e.g. the Master trade is 8
     * emeralds for 1 triple cake, 6 uses, 30 XP.
     */
    private static VillagerTrades.ItemListing sell(Supplier<Item> item, int count, int emeralds, int uses, int xp) {
        return (entity, random) -> new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                new ItemStack(item.get(), count), uses, xp, 0.05f);
    }

    /** A fixed set of baked-goods stacks. */
    public static List<ItemStack> bakedGoods() {
        // Reads the cream puff holder on each call, so the item must already be registered.
        return List.of(new ItemStack(Items.BREAD, 6), new ItemStack(Items.COOKIE, 12),
                new ItemStack(Items.PUMPKIN_PIE, 3), new ItemStack(WeightItems.CREAM_PUFF.get(), 4));
    }
}
