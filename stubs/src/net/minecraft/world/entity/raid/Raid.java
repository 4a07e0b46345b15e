// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class Raid {
    private final int id;
    private final Map<Integer, Set<Raider>> raidersByWave = new HashMap<>();
    private boolean stopped;

    public Raid(int id) {
        this.id = id;
    }

    public int getId() { return id; }

    public boolean isStopped() { return stopped; }

    public void stop() { this.stopped = true; }

    /** Adds the raider to the wave; with a position it is placed there and added to its level. */
    public void joinRaid(int wave, Raider raider, BlockPos pos, boolean isRecruited) {
        raidersByWave.computeIfAbsent(wave, w -> new LinkedHashSet<>()).add(raider);
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        // With a position, Minecraft also finalizes the raider's spawn, applies its raid buffs and
        // adds it with its passengers; this stub only places it and adds it to the level.
        if (pos != null) {
            raider.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            raider.level().addFreshEntity(raider);
        }
    }

    public Set<Raider> getRaidersInWave(int wave) {
        return raidersByWave.getOrDefault(wave, Set.of());
    }
}
