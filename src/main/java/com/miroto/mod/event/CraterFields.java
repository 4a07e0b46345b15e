package com.miroto.mod.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Tracks recent impact craters. Cracks shown on the rim blocks fade away over
 * three minutes, dust rises from the basin for a while, and a player walking
 * among several craters kicks up dust. Server-side records, client-side particles.
 */
public class CraterFields {

    /**
     * 400 ticks is 20 seconds at 20 ticks per second.
     */
    private static final int DUST_TICKS = 400;     // 20s of dust
    private static final int CRACK_TICKS = 3600;   // ~3 min of cracks
    private static final double FIELD_RANGE = 12;

    private static final DustParticleOptions DUST = new DustParticleOptions(
            new Vector3f(0.55f, 0.45f, 0.33f), 2.2f);

    private record Crater(ServerLevel level, BlockPos centre, int radius, long start, List<BlockPos> rim) {}
    /**
     * Shared by every level; each entry keeps its own level, so other levels' ticks skip it.
     */
    private static final List<Crater> craters = new ArrayList<>();

    /** Records a crater and collects the exposed rim blocks around its centre. */
    public static void add(ServerLevel level, BlockPos centre, int radius) {
        List<BlockPos> rim = new ArrayList<>();
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                // Keeps columns inside a disc slightly wider than radius + 1. For radius 2 the
                // limit is 9 + 2 = 11, so offset (3, 1) at 10 is kept and (3, 2) at 13 is skipped.
                // A column with no match adds no position.
                if (dx * dx + dz * dz > (radius + 1) * (radius + 1) + radius) continue;
                // the lowest solid block in this column with air above it
                for (int dy = -2; dy <= 0; dy++) {
                    BlockPos p = centre.offset(dx, dy, dz);
                    if (!level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()) {
                        rim.add(p);
                        break;
                    }
                }
            }
        }
        craters.add(new Crater(level, centre, radius, level.getGameTime(), rim));
    }

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Client levels tick too; only a server level holds the records and sends particles.
        if (!(event.getLevel() instanceof ServerLevel level) || craters.isEmpty()) return;
        long now = level.getGameTime();
        RandomSource rng = level.random;

        Iterator<Crater> it = craters.iterator();
        while (it.hasNext()) {
            Crater c = it.next();
            // Craters in other levels are handled on their own level's tick.
            if (c.level() != level) continue;
            long age = now - c.start();
            // A crater is still shown at exactly CRACK_TICKS. Past it, progress -1 clears each
            // crack before the record is removed.
            if (age > CRACK_TICKS) {
                for (BlockPos p : c.rim()) level.destroyBlockProgress(crackId(p), p, -1);
                it.remove();
                continue;
            }

            // cracks on the rim fade as the crater ages
            if (age % 100 == 0) {
                // Stage runs from 7 down to 0: age 0 gives 7, age 1800 gives floor(3.5) = 3, and
                // age 3500 gives 0. Only ages that are multiples of 100 send it.
                int stage = (int) Math.floor(7.0 * (1.0 - age / (double) CRACK_TICKS));
                for (BlockPos p : c.rim()) level.destroyBlockProgress(crackId(p), p, stage);
            }

            // dust from the basin, thinning and spreading over time
            if (age < DUST_TICKS && age % 3 == 0) {
                float left = 1.0f - age / (float) DUST_TICKS;
                // Count shrinks with age and grows with radius: radius 2 gives 1 + 6 = 7 at age 0
                // and 1 + 3 = 4 at age 200.
                int n = 1 + (int) (6 * left * (c.radius() + 1) / 3);
                // Spread widens by one block per 200 ticks, from 2.5 to about 4.5 for radius 2.
                double spread = c.radius() + 0.5 + age / 200.0;
                level.sendParticles(DUST,
                        c.centre().getX() + 0.5, c.centre().getY() + 0.6 + 0.6 * left,
                        c.centre().getZ() + 0.5,
                        n, spread * 0.6, 0.25, spread * 0.6, 0.002);
            }
        }

        // among several recent craters, a walking player kicks up dust
        if (now % 4 != 0) return;
        for (ServerPlayer sp : level.players()) {
            // A squared speed of 0.003 is about 0.055 blocks of horizontal movement per tick.
            if (!sp.onGround() || sp.getDeltaMovement().horizontalDistanceSqr() < 0.003) continue;
            int near = 0;
            for (Crater c : craters) {
                if (c.level() == level && c.centre().distSqr(sp.blockPosition()) < FIELD_RANGE * FIELD_RANGE) near++;
            }
            if (near >= 2 && rng.nextInt(2) == 0) {
                level.sendParticles(DUST, sp.getX(), sp.getY() + 0.2, sp.getZ(),
                        3, 0.3, 0.05, 0.3, 0.002);
            }
        }
    }

    private static int crackId(BlockPos p) {
        // Depends only on position, so a later call for the same block replaces its stage and -1
        // clears it.
        return 0x5eed0000 ^ p.hashCode();
    }
}
