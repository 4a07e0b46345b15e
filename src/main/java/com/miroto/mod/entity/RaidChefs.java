package com.miroto.mod.entity;

import com.miroto.mod.block.WeightBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Chef Illagers occasionally join village raids. From wave 3 on, each wave gets a 60% chance,
 * checked once when the first raider of that wave joins the level.
 *
 * Chosen spawns are queued and drained on the next server tick, where a chef is created and
 * joined to the raid via Raid.joinRaid().
 */
public class RaidChefs {

    private record Pending(ServerLevel level, Raid raid, int wave, BlockPos at) {}

    /**
     * Keys are "raidId:wave" and are never removed, so each raid and wave pair is rolled at most
     * once.
     */
    private final Set<String> handled = new HashSet<>();
    private final List<Pending> pending = new ArrayList<>();

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Raider raider)
                || raider instanceof ChefIllager) {
            return;
        }
        Raid raid = raider.getCurrentRaid();
        if (raid == null || raider.getWave() < 3) {
            return;
        }
        String key = raid.getId() + ":" + raider.getWave();
        // Only the first raider of a wave to join decides; later raiders of that wave are skipped.
        if (!handled.add(key)) {
            return;
        }
        // 60% per wave, decided once per raid and wave.
        if (level.random.nextFloat() > 0.6f) {
            return;
        }
        // The chef spawns on the next server tick at the first raider's position.
        pending.add(new Pending(level, raid, raider.getWave(), raider.blockPosition()));
    }

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        if (pending.isEmpty()) {
            return;
        }
        // Iterates a copy and then clears the list. Entries whose chef failed to create or whose
        // raid stopped are dropped, not retried.
        for (Pending p : new ArrayList<>(pending)) {
            ChefIllager chef = WeightBlocks.CHEF_ILLAGER.get().create(p.level());
            if (chef == null || p.raid().isStopped()) {
                continue;
            }
            chef.finalizeSpawn(p.level(), p.level().getCurrentDifficultyAt(p.at()),
                    MobSpawnType.EVENT, null);
            p.raid().joinRaid(p.wave(), chef, p.at(), false);
        }
        pending.clear();
    }
}
