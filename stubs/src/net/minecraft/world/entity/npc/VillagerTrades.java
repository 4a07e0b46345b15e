// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    /** Each profession's offers by level (1-5), as the trade event left them. */
    public static final java.util.Map<VillagerProfession, it.unimi.dsi.fastutil.ints.Int2ObjectMap<java.util.List<ItemListing>>> TRADES =
            new java.util.HashMap<>();

    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
