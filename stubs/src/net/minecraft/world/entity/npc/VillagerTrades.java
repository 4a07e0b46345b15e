// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
