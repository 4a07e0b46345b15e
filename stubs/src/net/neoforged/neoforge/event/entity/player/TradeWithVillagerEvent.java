// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

/** Posted when a player completes a trade with a villager. */
public class TradeWithVillagerEvent extends PlayerEvent {
    private final MerchantOffer offer;

    public TradeWithVillagerEvent(Player player, MerchantOffer offer) {
        super(player);
        this.offer = offer;
    }

    public MerchantOffer getMerchantOffer() { return offer; }
}
