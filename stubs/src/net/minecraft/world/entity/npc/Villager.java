// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final GossipContainer gossips = new GossipContainer();
    private net.minecraft.world.entity.player.Player tradingPlayer;
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) { this.villagerData = data; }

    public GossipContainer getGossips() { return gossips; }

    public void setTradingPlayer(net.minecraft.world.entity.player.Player player) { this.tradingPlayer = player; }

    public net.minecraft.world.entity.player.Player getTradingPlayer() { return tradingPlayer; }

    /** A trade with the trading player went through: NeoForge's TradeWithVillagerEvent is posted for a server player. */
    public void notifyTrade(net.minecraft.world.item.trading.MerchantOffer offer) {
        // Only posts the event; Minecraft's notifyTrade also counts the use on the offer and
        // rewards trade experience.
        if (tradingPlayer instanceof net.minecraft.server.level.ServerPlayer) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent(tradingPlayer, offer));
    }
}
