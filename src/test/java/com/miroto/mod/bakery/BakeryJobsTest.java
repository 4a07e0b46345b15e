/*
 * Checks that the baker villager profession is registered with trade lists per level and is tied
 * to the baker's oven as its only job site. offer reads a listing straight from
 * VillagerTrades.TRADES and builds its offer, and the test compares costs, results and use limits.
 * It also checks that the oven POI matches the oven block and allows one worker, and that the
 * fryer POI is not an acquirable site.
 */
package com.miroto.mod.bakery;

import static org.junit.jupiter.api.Assertions.*;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.WeightItems;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

class BakeryJobsTest {

    /** The offer the trade listing at level/index makes. */
    static MerchantOffer offer(VillagerProfession prof, int level, int index) {
        // TRADES is keyed first by profession and then by villager level 1 to 5, and index picks
        // one listing within that level.
        List<VillagerTrades.ItemListing> list = VillagerTrades.TRADES.get(prof).get(level);
        // The trader is passed as null, so this only works for listings whose getOffer never
        // touches the entity.
        return list.get(index).getOffer(null, RandomSource.create());
    }

    @Test
    void bakerTradesFromTheStartAndWorksOnlyAtTheOven() {
        TestHost.fresh();
        VillagerProfession baker = Bakery.BAKER.get();
        assertSame(baker, BuiltInRegistries.VILLAGER_PROFESSION.get(Bakery.BAKER.getId()));
        // Expected listing counts for levels 1 through 5, eleven trades in all.
        int[] sizes = {3, 2, 3, 2, 1};
        for (int level = 1; level <= 5; level++) assertEquals(sizes[level - 1], VillagerTrades.TRADES.get(baker).get(level).size());

        // The first novice trade must take 20 wheat for an emerald.
        MerchantOffer wheat = offer(baker, 1, 0);
        assertEquals(Items.WHEAT, wheat.getItemCostA().item());
        assertEquals(20, wheat.getItemCostA().count());
        assertTrue(wheat.getResult().is(Items.EMERALD));
        // The first master trade must take a cost of 8 and give the triple cake, with at most 6
        // uses.
        MerchantOffer master = offer(baker, 5, 0);
        assertEquals(8, master.getItemCostA().count());
        assertTrue(master.getResult().is(WeightItems.TRIPLE_CAKE.get()));
        assertEquals(6, master.getMaxUses());
        // Other professions keep their own lists: the baker's trades are not added to them.
        assertTrue(VillagerTrades.TRADES.get(VillagerProfession.NONE).get(1).isEmpty());

        PoiType oven = Bakery.OVEN_POI.get();
        assertTrue(oven.matchingStates().contains(WeightBlocks.BAKERS_OVEN.get().defaultBlockState()));
        // One ticket means each oven can be claimed by a single baker at a time.
        assertEquals(1, oven.maxTickets());
        Holder<PoiType> ovenHolder = BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolder(Bakery.OVEN_POI_KEY).orElseThrow();
        Holder<PoiType> fryerHolder = BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolder(Gym.FRYER_POI_KEY).orElseThrow();
        // Both the held and the acquirable job-site predicates must accept the oven's holder, and
        // the acquirable one must reject the fryer's.
        assertTrue(baker.heldJobSite().test(ovenHolder));
        assertTrue(baker.acquirableJobSite().test(ovenHolder));
        assertFalse(baker.acquirableJobSite().test(fryerHolder));
        assertEquals(10, WeightBlocks.BAKERS_OVEN.get().defaultBlockState().getLightEmission());
        assertEquals(4, Bakery.bakedGoods().size());
    }
}
