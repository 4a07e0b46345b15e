/*
 * Turns exercise points into lost weight levels. Callers award points using the per-activity
 * rates. add banks them in the player's weight data and subtracts the scaled requirement once per
 * level lost. A loss refreshes the player's dimensions, syncs weight and calories to the client,
 * grants an advancement and shows a message.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.WeightNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Burning exercise off shrinks you back down. Exercise earns points; each
 * time the bar fills, one weight level is lost.
 */
public final class Exercise {

    /**
     * Point rates for callers: per block moved, per jump or per treadmill second.
     */
    public static final float SPRINT_PER_BLOCK = 1.0f;
    public static final float SWIM_PER_BLOCK = 1.5f;
    public static final float CLIMB_PER_BLOCK = 2.5f;
    public static final float PER_JUMP = 4.0f;
    public static final float TREADMILL_PER_SECOND = 6.0f;

    private Exercise() {}

    public static int required() {
        return WeightConfig.EXERCISE_TO_LOSE_WEIGHT.get();
    }

    /**
     * Config value scaled by the body factor and rounded, so 100 with a factor of 1.25 needs 125
     * points.
     */
    public static int required(ServerPlayer sp) {
        return Math.round(required() * BodyHandler.exerciseFactor(sp));
    }

    public static void add(ServerPlayer sp, float points) {
        WeightCapability.getWeightData(sp).ifPresent(data -> {
            int level = data.getWeightLevel();
            // With no level left to lose, the bar is cleared rather than banking points.
            if (level <= 0) {
                data.setExerciseProgress(0);
                return;
            }
            float progress = data.getExerciseProgress() + points;
            int req = required(sp);
            int lost = 0;
            // One large award can drop several levels: progress 30 plus 250 points at 100 required
            // loses 2 levels and keeps 80. The loop stops at level 0.
            while (progress >= req && level - lost > 0) {
                progress -= req;
                lost++;
            }
            // Reaching level 0 discards any leftover progress.
            data.setExerciseProgress(level - lost > 0 ? progress : 0.0f);
            if (lost == 0) return;

            data.setWeightLevel(level - lost);
            sp.refreshDimensions();
            WeightNetwork.syncWeightToClient(sp, data.getWeightLevel());
            WeightNetwork.syncCaloriesToClient(sp, 0);
            WeightAdvancements.grant(sp, "exercise_loss");
            sp.displayClientMessage(
                    Component.literal("You burned off a weight level! (now " + data.getWeightLevel() + ")"), true);
        });
    }
}
