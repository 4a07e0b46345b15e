// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final GossipContainer gossips = new GossipContainer();
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) { this.villagerData = data; }

    public GossipContainer getGossips() { return gossips; }
}
